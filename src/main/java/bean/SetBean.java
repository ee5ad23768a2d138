/*
 * Holds a response made of a type string and a list of Ds rows, each with task id, name, post
 * date, money, status and inde as strings. Access is through plain getters and setters with no
 * checks or conversion.
 */
package bean;

import java.util.List;

public class SetBean {
    String type;
    /**
     * Null until set; callers must handle that before iterating.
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
     * A non-static inner class; new needs an enclosing SetBean.
     */
    public class Ds {
        String TaskId;
        String TaskName;
        /**
         * Post date and money stay as raw text, so formatting and parsing fall to callers.
         */
        String PostDate;
        String Money;
        String Status;
        String inde;

        public String getInde() {
            return inde;
        }

        public void setInde(String inde) {
            this.inde = inde;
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

        public String getTaskId() {
            return TaskId;
        }

        public void setTaskId(String taskId) {
            TaskId = taskId;
        }

        public String getPostDate() {
            return PostDate;
        }

        public void setPostDate(String postDate) {
            PostDate = postDate;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String status) {
            Status = status;
        }
    }
}
