/*
 * Holder for the home page task list: a type string plus task rows. Most fields map by their own
 * names, but Type is bound through Gson's SerializedName to the key Class, so the row's getType
 * and setType work with the value stored under that name.
 */
package bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 首页任务(type=firsttask)
 */
public class HomeTaskBean {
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
        String Imgs;
        String TaskName;
        String TaskMoney;
        String UserType;
        @Expose
        @SerializedName("Class")
        String Type;
        /**
         * The people count is kept as text, not as a number.
         */
        String People;
        String TaskCreateTime;

        public String getGuid() {
            return Guid;
        }

        public void setGuid(String guid) {
            Guid = guid;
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

        public String getTaskMoney() {
            return TaskMoney;
        }

        public void setTaskMoney(String taskMoney) {
            TaskMoney = taskMoney;
        }

        public String getUserType() {
            return UserType;
        }

        public void setUserType(String userType) {
            UserType = userType;
        }

        /**
         * The row's getType returns the Class value, while the outer getType returns the response
         * type.
         */
        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }

        public String getPeople() {
            return People;
        }

        public void setPeople(String people) {
            People = people;
        }

        public String getTaskCreateTime() {
            return TaskCreateTime;
        }

        public void setTaskCreateTime(String taskCreateTime) {
            TaskCreateTime = taskCreateTime;
        }
    }
}
