/*
 * Holds a type string and ds, a list of Ds task rows. Each row gives the task's Guid, the UserId,
 * TaskName, Date, WorkDay, Money, TaskContent, avatar, UserType, Status and Address, eleven string
 * fields with a getter and setter each. Nothing is derived here; every value comes out as it went
 * in, and ds is null until setDs runs.
 */
package bean;

import java.util.List;

/**
 * 监管的任务(type=gettaskbygroups / gettaskbygroups1 / gettaskbygroups2)
 */
public class SupTaskBean {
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
        String UserId;
        String TaskName;
        /**
         * Date is a String field; the name has nothing to do with java.util.Date, which this file
         * does not import, so no date parsing or time zone applies.
         */
        String Date;
        /**
         * WorkDay and Money are text, so any sum or comparison on them needs parsing, and an empty
         * string would make Integer.parseInt throw.
         */
        String WorkDay;
        String Money;
        String TaskContent;
        String avatar;
        String UserType;
        String Status;
        String Address;

        public String getGuid() {
            return Guid;
        }

        public void setGuid(String guid) {
            Guid = guid;
        }

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String userId) {
            UserId = userId;
        }

        public String getTaskName() {
            return TaskName;
        }

        public void setTaskName(String taskName) {
            TaskName = taskName;
        }

        public String getDate() {
            return Date;
        }

        public void setDate(String date) {
            Date = date;
        }

        public String getWorkDay() {
            return WorkDay;
        }

        public void setWorkDay(String workDay) {
            WorkDay = workDay;
        }

        public String getMoney() {
            return Money;
        }

        public void setMoney(String money) {
            Money = money;
        }

        public String getTaskContent() {
            return TaskContent;
        }

        public void setTaskContent(String taskContent) {
            TaskContent = taskContent;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUserType() {
            return UserType;
        }

        public void setUserType(String userType) {
            UserType = userType;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String status) {
            Status = status;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String address) {
            Address = address;
        }
    }
}
