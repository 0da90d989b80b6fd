/*
 * Holds a list of whiteboard design items. Each item is an inner DesignItemModel that records one
 * resource's id, type, source category, extra info and board id, plus a player status and a
 * full-screen flag. The outer getter and setter have the singular name DesignItemModel but carry
 * the whole list.
 */
package com.cylalix.eschoolbag.service.model;

import java.util.List;

/**
 * 电子白板请求资源
 */
public class EventBoardResource {
    
    List<DesignItemModel> designItemModelList;

    
    public List<DesignItemModel> getDesignItemModel() {
        return designItemModelList;
    }


    public void setDesignItemModel(List<DesignItemModel> designItemModelList) {
        this.designItemModelList = designItemModelList;
    }
    

    public EventBoardResource(List<DesignItemModel> designItemModelList) {
        super();
        this.designItemModelList = designItemModelList;
    }


    @Override
    public String toString() {
        return "EventBoardResouse [designItemModel=" + designItemModelList + "]";
    }


    /**
     * A non-static inner class, so each instance needs an enclosing EventBoardResource and is
     * created with outer.new DesignItemModel(...).
     */
    public class  DesignItemModel{

        String selfId;
        int type;
        int sourceCategory;
        String additionalInfo;
        String boardId;
        /**
         * The field initializer runs before either constructor body, so playerStatus is -1 until
         * setPlayerStatus is called.
         */
        int playerStatus = -1;
        /**
         * A String rather than a boolean, and null until setIsFullScreen is called.
         */
        String isFullScreen;

    	/**
    	 * Leaves the strings null and type and sourceCategory at 0, while playerStatus keeps its
    	 * initial -1.
    	 */
    	public DesignItemModel() {
    		super();
    	}

		public DesignItemModel(String selfId, int type, int sourceCategory,
				String additionalInfo, String boardId) {
			super();
			this.selfId = selfId;
			this.type = type;
			this.sourceCategory = sourceCategory;
			this.additionalInfo = additionalInfo;
			this.boardId = boardId;
		}
		
		public void  setPlayerStatus(int playerStatus) {
		    this.playerStatus = playerStatus;
		}
		
		public int getPlayerStatus() {
		    return playerStatus;
		}
		
		public void setIsFullScreen(String isFullScreen) {
		    this.isFullScreen = isFullScreen;
		}
		
		public String getIsFullScreen() {
		    return isFullScreen;
		}

		public String getSelfId() {
			return selfId;
		}

		public void setSelfId(String selfId) {
			this.selfId = selfId;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getSourceCategory() {
			return sourceCategory;
		}

		public void setSourceCategory(int sourceCategory) {
			this.sourceCategory = sourceCategory;
		}

		public String getAdditionalInfo() {
			return additionalInfo;
		}

		public void setAdditionalInfo(String additionalInfo) {
			this.additionalInfo = additionalInfo;
		}

		public String getBoardId() {
			return boardId;
		}

		public void setBoardId(String boardId) {
			this.boardId = boardId;
		}

		@Override
		public String toString() {
			// Omits playerStatus and isFullScreen, so two items that differ only in those fields
			// print the same.
			return "DesignItemModel [selfId=" + selfId + ", type=" + type
					+ ", sourceCategory=" + sourceCategory + ", additionalInfo="
					+ additionalInfo + ", boardId=" + boardId + "]";
		}

      
    }


   
    
    
    
    

}
