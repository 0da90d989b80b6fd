package com.lanterel.analytics;

/**
 * The numeric id, not the ordinal, is what gets passed on to the event manager, so reordering
 * constants is harmless but changing ids is not.
 */
public enum EventID {
/**写字开始时间**/
WRITINGTIMES(1),

/**出卷结束时间**/
    SHOWTIMES(2),

/**锁屏答题时间*/
    LOCKTIMES(3),

/**答题结束时间*/
    ANSWERTIMES(4),

/**批分结束时间*/
    SCORETIMES(5),

/**讲解结束时间*/
    PICKTIMES(6),

/**ppt 页码派发时间*/
    PPTTIMES(7),

/**直播结束时间*/
    LIVETIMES(8),

/**计时器天梯时间*/
    TIMERTIMES(9),

/**拍照结束时间*/
    PHOTOTIMES(10),

/**视频结束时间*/
    VIDEOTIMES(11),

/**默认开始时间*/
    STARTTIME(12),

/**正常结束时间*/
    ENDTIME(13);
    /**
     * Set only in the constructor; setId is private.
     */
    private int id = 0;

    private EventID(int id) {
        setId(id);
    }

    public int getId() {
        return id;
    }

    private void setId(int id) {
        this.id = id;
    }
}
