/*
 * Holder for the list of tasks the user has published: a type string plus rows with id, publisher
 * id, images, name, two money values, creation time and status. Every field is a String with a
 * getter and setter, and no value is parsed or checked here.
 */
package bean;

import java.util.List;

/**
 * 我发布的任务(type=gettask)
 */
public class IssueTaskBean {
    String type;
    List<Ds> ds;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Ds> getDs() {
        return ds;
    }

    public void setDs(List<Ds> ds) {
        this.ds = ds;
    }

    public static class Ds {
        String Guid;
        /**
         * Spelled UserID here, unlike UserId in the bid classes, and the getter and setter follow
         * this spelling.
         */
        String UserID;
        String Imgs;
        String TaskName;
        /**
         * Money and TaskMoney are two distinct fields, and each getter reads only its own, so pick
         * the one a screen actually needs.
         */
        String Money;
        String TaskMoney;
        String TaskCreateTime;
        /**
         * Status stays raw text; nothing here maps it to named states.
         */
        String Status;

        public String getGuid() {
            return Guid;
        }

        public void setGuid(String guid) {
            Guid = guid;
        }

        public String getUserID() {
            return UserID;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

        public String getImgs() {
            return Imgs;
        }

        public void setImgs(String imgs) {
            Imgs = imgs;
        }

        public String getTaskName() {
            return TaskName;
        }

        public void setTaskName(String taskName) {
            TaskName = taskName;
        }

        public String getMoney() {
            return Money;
        }

        public void setMoney(String money) {
            Money = money;
        }

        public String getTaskMoney() {
            return TaskMoney;
        }

        public void setTaskMoney(String taskMoney) {
            TaskMoney = taskMoney;
        }

        public String getTaskCreateTime() {
            return TaskCreateTime;
        }

        public void setTaskCreateTime(String taskCreateTime) {
            TaskCreateTime = taskCreateTime;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String status) {
            Status = status;
        }
    }
}
