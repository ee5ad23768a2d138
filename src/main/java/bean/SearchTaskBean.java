/*
 * Holds a task search response: a type string and a list of Ds rows, each row being string fields
 * with plain accessors. Rows carry task data, group and custom descriptions, an avatar and a
 * classification. The classification is bound to the JSON key "Class" through a Gson annotation.
 * Every other field binds to a key with exactly its own name. No accessor checks, converts or
 * copies a value.
 */
package bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchTaskBean {
    String type;
    /**
     * Null until set.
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
     * A non-static inner class, so building one with new needs an enclosing SearchTaskBean.
     */
    public class Ds {
        /**
         * gid and guid are separate keys that differ in letters and case, each with its own
         * accessor.
         */
        String gid;
        String guid;
        String GroupName;
        String GroupDesc;
        String TaskName;
        /**
         * Kept as text; a caller needing a number must parse it and handle bad input.
         */
        String TaskMoney;
        String TaskSkill;
        String TaskWorkDay;
        String Status;
        String UserType;
        String Imgs;
        String CustomName;
        String CustomDesc;
        /**
         * Lowercase, unlike most fields here, so Gson's default field naming binds it to the key
         * "avatar" only.
         */
        String avatar;
        @Expose
        @SerializedName("Class")
        String classfiy;

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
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

        public String getStatus() {
            return Status;
        }

        public void setStatus(String status) {
            Status = status;
        }

        /**
         * Returns the value read from the "Class" key.
         */
        public String getClassfiy() {
            return classfiy;
        }

        public void setClassfiy(String classfiy) {
            this.classfiy = classfiy;
        }

        public String getImgs() {
            return Imgs;
        }

        public void setImgs(String imgs) {
            Imgs = imgs;
        }

        public String getUserType() {
            return UserType;
        }

        public void setUserType(String userType) {
            UserType = userType;
        }

        public String getCustomName() {
            return CustomName;
        }

        public void setCustomName(String customName) {
            CustomName = customName;
        }

        public String getCustomDesc() {
            return CustomDesc;
        }

        public void setCustomDesc(String customDesc) {
            CustomDesc = customDesc;
        }

        public String getGroupName() {
            return GroupName;
        }

        public void setGroupName(String groupName) {
            GroupName = groupName;
        }

        public String getGroupDesc() {
            return GroupDesc;
        }

        public void setGroupDesc(String groupDesc) {
            GroupDesc = groupDesc;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
