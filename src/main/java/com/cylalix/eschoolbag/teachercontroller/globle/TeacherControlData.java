/*
 * Lazily created, process-wide holder of the teacher controller's session state. It holds the
 * current class (also cached as JSON in preferences), the ordered board pages from the PC side,
 * the lock flag, the heartbeat student list and a big-file listen port. setBoard merges a Board's
 * add and delete lists into the page id list and the map, then posts an EventBoard; setLocked
 * posts an EventLock. release drops all state and the singleton itself, so the next getData builds
 * a fresh instance. releaseBoard keeps the instance and clears only the board data and the
 * students.
 */
package com.cylalix.eschoolbag.teachercontroller.globle;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassHeartBeatStudentBean;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.teachercontroller.GlobalApplication;
import com.cylalix.eschoolbag.teachercontroller.bean.BigFileListenPort;
import com.cylalix.eschoolbag.teachercontroller.bean.Board;
import com.cylalix.eschoolbag.teachercontroller.bean.BoardItem;
import com.cylalix.eschoolbag.teachercontroller.bean.EventLock;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventBoard;
import com.cylalix.eschoolbag.teachercontroller.util.PreferencesUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 担任端控制静态数据
 * 
 */
public class TeacherControlData {
    private BigFileListenPort bigFileListenPort;
	public static TeacherControlData mData;
	private String TAG = "TeacherControlData";
	private Map<String, BoardItem> boardItemMap;

	/**
	 * Page ids in display order; a page's position in this list is its board index.
	 */
	private List<String> boardIdlists;

	private boolean isLocked;

	/**
	 * -1 means no page has been chosen yet; setBoard turns it into 0 the first time.
	 */
	private int currentIndex;

	private ClassSuperBean currentClass;
	private final String CURRENT_CLASS = "currentclass";
	private String currentBoardId;

	private List<ClassHeartBeatStudentBean> studentsBeen;//存放来自心跳包的学生对象

	private TeacherControlData() {
		currentIndex = -1;
		isLocked = false;
		studentsBeen = new ArrayList<ClassHeartBeatStudentBean>();
		boardIdlists = new ArrayList<String>();
		boardItemMap = new HashMap<String, BoardItem>();
	}

	public static synchronized TeacherControlData getData() {
		if (mData == null) {
			mData = new TeacherControlData();
		}
		return mData;
	}

	/**
	 * The class cache in preferences is also blanked, so a new instance's getCurrentClass has
	 * nothing to restore.
	 */
	public void release() {
		if (boardIdlists != null) {
			boardIdlists.clear();
			boardIdlists = null;
		}
		if (boardItemMap != null) {
			boardItemMap.clear();
			boardItemMap = null;
		}
		if (currentClass != null) {
			currentClass = null;
		}
		PreferencesUtil.setStringData(GlobalApplication.getContext(),
				CURRENT_CLASS, "");
		if (studentsBeen != null) {
			studentsBeen.clear();
			studentsBeen = null;
		}
		mData = null;
	}

	public void releaseBoard() {
		if (boardIdlists != null) {
			boardIdlists.clear();
		}
		if (boardItemMap != null) {
			boardItemMap.clear();
		}
		// studentsBeen stays null until setStudentsBeen supplies a new list.
		if (studentsBeen != null) {
			studentsBeen.clear();
			studentsBeen = null;
		}
	}

	public boolean isLocked() {
		Log.d(TAG, "isLocked: " + isLocked);
		return isLocked;
	}

	// 设置锁状态
	public void setLocked(boolean islock) {
		Log.d(TAG, "setLocked: " + islock);
		this.isLocked = islock;
		EventBus.getDefault().post(new EventLock(islock));
	}

	public List<String> getBoardIdlists() {
		if (boardIdlists != null) {
			Log.d(TAG,
					"getBoardIdlists: size=" + boardIdlists.size()
							+ " " + boardIdlists.toString());
		} else {
			Log.d(TAG, "getBoardIdlists: boardIdlists is null ");
		}
		return boardIdlists;
	}

	public Map<String, BoardItem> getBoardItemMap() {
		return boardItemMap;
	}

	/**
	 * 设置board数据
	 * 
	 * @param board
	 */
	public void setBoard(Board board) {
		Log.d(TAG, "setBoard: " + board.toString());
		// isFinish is judged on the page count held before this board's adds: with 3 held and a
		// board count of 3 it is true, and with 2 held it is false.
		boolean isFinish = false;
	    int fragmentCount= boardIdlists.size();//当前页面数量
		int boardCount = board.getBoardCount();//总的页面数量
		try {
			if (fragmentCount < boardCount) {
				isFinish = false;
			} else {
				isFinish = true;
			}
			int index = board.getCurrentBoardIndex();
			// -1 from the sender keeps the current page, except that the very first time it
			// selects page 0. With currentIndex at 2 and index -1, it stays 2.
			if (index == -1) {
				if (currentIndex == -1) {//索引为-1时默认设为第一个页面
					currentIndex = 0;
				}
			} else {
				currentIndex = index;
			}
			int length;
			BoardItem boardItem;
			if (board.getAddList().size() > 0) {
				length = board.getAddList().size();
				for (int i = 0; i < length; i++) {
					boardItem = board.getAddList().get(i);
					Log.d(TAG, "setBoard: mBoardItem " + boardItem.toString());
					try {
						// An id already at its target index is skipped. Otherwise it is inserted
						// there and later ids shift right. An out-of-range index makes add throw,
						// and the catch appends the id at the end instead: with 2 held and index
						// 5, it lands at position 2.
						if (boardIdlists.size() > boardItem.index
								&& boardIdlists.get(boardItem.index).equals(boardItem.boardId)) {
							Log.d(TAG, "setBoard: same board in same index, do not add in list");
						} else {
							boardIdlists.add(boardItem.index,
									boardItem.boardId);
						}
					} catch (Exception e) {
						e.printStackTrace();
						boardIdlists.add(boardItem.boardId);
					}

					// The map is updated even when the list insert was skipped, so a repeated id
					// gets its newest BoardItem.
					boardItemMap.put(boardItem.boardId, boardItem);
				}
 			}
			 String mBoardId;
			//删除某一页
			if (board.getDeleteIdList().size() > 0) {
				length = board.getDeleteIdList().size();
				for (int i = 0; i < length; i++) {
					mBoardId = board.getDeleteIdList().get(i);
					if (!boardIdlists.isEmpty()) {
						if (boardIdlists.contains(mBoardId)) {
							// List.remove(Object) drops only the first occurrence of the id.
							boardIdlists.remove(mBoardId);
						}
					}

					if (!boardItemMap.isEmpty()) {
						if (boardItemMap.containsKey(mBoardId)) {
							boardItemMap.remove(mBoardId);
						}
					}
				}
			}
			// The event carries the board's own count and index as received, so a -1 index passes
			// through rather than the resolved currentIndex.
			EventBus.getDefault().post(
					new EventBoard(isFinish, board.getBoardCount(), board
							.getCurrentBoardIndex()));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "setBoard: " + e.toString());
		}
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public ClassSuperBean getCurrentClass() {
		// Falls back to the JSON cached by setCurrentClass. If the JSON is missing or fails to
		// parse, null is returned.
		if (currentClass == null) {
			String classinfo = PreferencesUtil.getStringData(
					GlobalApplication.getContext(), CURRENT_CLASS);
			if (!TextUtils.isEmpty(classinfo)) {
				try {
					currentClass = new Gson().fromJson(classinfo,
							ClassSuperBean.class);
				} catch (Exception e) {
					Log.e(TAG, "getCurrentClass: 获取本地班级缓存数据解析错误");
				}
			}
		}
		return currentClass;
	}

	public void setCurrentClass(ClassSuperBean currentClass) {
		// A null class throws here, before any state or preferences change. The class is also
		// handed to GlobalApplication before it is cached.
		Log.d(TAG, "setCurrentClass: " + currentClass.toString());
		this.currentClass = currentClass;
		GlobalApplication.setCurrentClassInfo(currentClass);
		String strData = new Gson().toJson(currentClass).toString();
		PreferencesUtil.setStringData(GlobalApplication.getContext(),
				CURRENT_CLASS, strData);
	}

	public List<ClassHeartBeatStudentBean> getStudentsBeen() {
		return studentsBeen;
	}

	public void setStudentsBeen(List<ClassHeartBeatStudentBean> studentsBeen) {
		this.studentsBeen = studentsBeen;
	}

	/**
	 * Linear search returning the first matching student's name, or an empty string when none
	 * matches. id must be non-null because equals is called on it.
	 */
	public String getSNameById(String id) {
		String sName = "";
		for (ClassHeartBeatStudentBean item : studentsBeen) {
			if (id.equals(item.getsId())) {
				sName = item.getsName();
				break;
			}
		}
		return sName;
	}

	public String getCurrentBoardId() {
		return currentBoardId;
	}

	public void setCurrentBoardId(String currentBoardId) {
		this.currentBoardId = currentBoardId;
	}

	public void setBigFileListenPort(BigFileListenPort bigFileListenPort) {
		this.bigFileListenPort = bigFileListenPort;
		// Stores the current time under the current class's IP, so a current class must be
		// available.
		PreferencesUtil.setLongData(null, this.getCurrentClass().getClassIp(), System.currentTimeMillis());
	}

	public BigFileListenPort getBigFileListenPort() {
		// Created on first use, so this getter never returns null.
		if (bigFileListenPort == null) {
			bigFileListenPort = new BigFileListenPort();
		}
		return bigFileListenPort;
	}
}
