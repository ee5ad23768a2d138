/*
 * Holds an order-list response: a type string plus a list of Ds rows of string fields reached
 * through getters and setters. Most fields bind to keys of the same name, matching case for case.
 * Only the Type field is renamed, through a Gson annotation, to read the JSON key "Class".
 * Amounts, times and statuses all stay as text, so any parsing happens in callers.
 */
package bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderBean {
    String type;
    /**
     * Stays null until set or filled in.
     */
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

    /**
     * A non-static inner class, so constructing it with new needs an enclosing OrderBean.
     */
    public class Ds {
        String TopShowType;
        String Imgs;
        String TaskCreateTime;
        String TaskId;
        @Expose
        @SerializedName("Class")
        String Type;
        /**
         * TaskMoney and Money are separate fields with separate getters, each kept as unparsed
         * text.
         */
        String TaskMoney;
        String TaskName;
        String UserID;
        String i;
        String logStatus;
        String taskStatus;
        String Money;

        /**
         * Returns Money, which is distinct from TaskMoney.
         */
        public String getMoney() {
            return Money;
        }

        public void setMoney(String money) {
            Money = money;
        }

        public String getI() {
            return i;
        }

        public void setI(String i) {
            this.i = i;
        }

        public String getLogStatus() {
            return logStatus;
        }

        public void setLogStatus(String logStatus) {
            this.logStatus = logStatus;
        }

        public String getTaskStatus() {
            return taskStatus;
        }

        public void setTaskStatus(String taskStatus) {
            this.taskStatus = taskStatus;
        }

        public String getTaskCreateTime() {
            return TaskCreateTime;
        }

        public void setTaskCreateTime(String taskCreateTime) {
            TaskCreateTime = taskCreateTime;
        }

        public String getTaskId() {
            return TaskId;
        }

        public void setTaskId(String taskId) {
            TaskId = taskId;
        }

        /**
         * Returns the value read from the "Class" key, not the outer type string.
         */
        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }

        public String getTaskName() {
            return TaskName;
        }

        public void setTaskName(String taskName) {
            TaskName = taskName;
        }

        public String getTaskMoney() {
            return TaskMoney;
        }

        public void setTaskMoney(String taskMoney) {
            TaskMoney = taskMoney;
        }

        public String getTopShowType() {
            return TopShowType;
        }

        public void setTopShowType(String topShowType) {
            TopShowType = topShowType;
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
    }
}
