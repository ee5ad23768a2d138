/*
 * Holder for the list of tasks that can be hired for: a type string plus task rows. Each row has a
 * local state field next to its server fields, so a selection is kept inside the row objects
 * themselves.
 */
package bean;

import java.util.List;

/**
 * 可雇佣的任务(type=gettask3), state为本地选中状态
 */
public class HireTaskBean {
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

    /**
     * All task values, including money, working days and creation time, are Strings, so convert
     * them before computing with them or sorting.
     */
    public static class Ds {
        String Guid;
        String Imgs;
        String TaskName;
        String TaskMoney;
        String TaskWorkDay;
        String TaskCreateTime;
        String state;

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

        public String getTaskWorkDay() {
            return TaskWorkDay;
        }

        public void setTaskWorkDay(String taskWorkDay) {
            TaskWorkDay = taskWorkDay;
        }

        public String getTaskCreateTime() {
            return TaskCreateTime;
        }

        public void setTaskCreateTime(String taskCreateTime) {
            TaskCreateTime = taskCreateTime;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
