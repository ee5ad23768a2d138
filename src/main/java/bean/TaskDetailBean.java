/*
 * Holds a task detail response: a type string and a list of Ds rows, each a set of string fields
 * with plain getters and setters. A row describes one task: ids, name, address, content, money,
 * skill, work day, status, delivery, description, owner, display type, create and ready times,
 * images, a help flag, an admin name and a flow. Its classification is bound to the JSON key
 * "Class" through a Gson annotation. Every other field binds to a key of exactly its own name.
 * Numbers, times and flags all stay as text, and no accessor checks or converts them.
 */
package bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaskDetailBean {
    String type;
    /**
     * Null until set; callers read detail rows from it.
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
     * A non-static inner class; creating one with new needs an enclosing TaskDetailBean.
     */
    public class Ds {

        /**
         * Id and Guid are separate keys with separate accessors.
         */
        String Id;
        String Guid;
        String TaskName;
        String TaskAddress;
        String TaskContent;
        String TaskMoney;
        /**
         * GuaranteeDate, TaskCreateTime and TaskReadyTime are raw strings; any date parsing is
         * left to callers.
         */
        String GuaranteeDate;
        String TaskSkill;
        String TaskWorkDay;
        String Status;
        String TaskDelivery;
        String TaskDesc;
        String UserID;
        String TopShowType;
        String TaskCreateTime;
        String TaskReadyTime;
        String Imgs;
        /**
         * IsHelpOther is kept as text, not a boolean, so callers compare the string.
         */
        String IsHelpOther;
        String AdminName;
        String TaskFlow;
        @Expose
        @SerializedName("Class")
        String type;

        public String getTaskAddress() {
            return TaskAddress;
        }

        public void setTaskAddress(String taskAddress) {
            TaskAddress = taskAddress;
        }

        public String getGuaranteeDate() {
            return GuaranteeDate;
        }

        public void setGuaranteeDate(String guaranteeDate) {
            GuaranteeDate = guaranteeDate;
        }

        public String getTaskFlow() {
            return TaskFlow;
        }

        public void setTaskFlow(String taskFlow) {
            TaskFlow = taskFlow;
        }

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public String getGuid() {
            return Guid;
        }

        public void setGuid(String guid) {
            Guid = guid;
        }

        public String getTaskName() {
            return TaskName;
        }

        public void setTaskName(String taskName) {
            TaskName = taskName;
        }

        public String getTaskContent() {
            return TaskContent;
        }

        public void setTaskContent(String taskContent) {
            TaskContent = taskContent;
        }

        public String getTaskMoney() {
            return TaskMoney;
        }

        public void setTaskMoney(String taskMoney) {
            TaskMoney = taskMoney;
        }

        public String getTaskSkill() {
            return TaskSkill;
        }

        public void setTaskSkill(String taskSkill) {
            TaskSkill = taskSkill;
        }

        public String getTaskWorkDay() {
            return TaskWorkDay;
        }

        public void setTaskWorkDay(String taskWorkDay) {
            TaskWorkDay = taskWorkDay;
        }

        public String getTaskDelivery() {
            return TaskDelivery;
        }

        public void setTaskDelivery(String taskDelivery) {
            TaskDelivery = taskDelivery;
        }

        public String getTaskDesc() {
            return TaskDesc;
        }

        public void setTaskDesc(String taskDesc) {
            TaskDesc = taskDesc;
        }

        public String getUserID() {
            return UserID;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

        public String getTopShowType() {
            return TopShowType;
        }

        public void setTopShowType(String topShowType) {
            TopShowType = topShowType;
        }

        /**
         * Returned exactly as received, with no trimming or formatting.
         */
        public String getTaskCreateTime() {
            return TaskCreateTime;
        }

        public void setTaskCreateTime(String taskCreateTime) {
            TaskCreateTime = taskCreateTime;
        }

        public String getTaskReadyTime() {
            return TaskReadyTime;
        }

        public void setTaskReadyTime(String taskReadyTime) {
            TaskReadyTime = taskReadyTime;
        }

        public String getImgs() {
            return Imgs;
        }

        public void setImgs(String imgs) {
            Imgs = imgs;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String status) {
            Status = status;
        }

        public String getIsHelpOther() {
            return IsHelpOther;
        }

        public void setIsHelpOther(String isHelpOther) {
            IsHelpOther = isHelpOther;
        }

        public String getAdminName() {
            return AdminName;
        }

        public void setAdminName(String adminName) {
            AdminName = adminName;
        }

        /**
         * Returns the per-row "Class" value, not the response-level type string.
         */
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
