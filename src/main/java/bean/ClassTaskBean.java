/*
 * Holder for the task list of one category: a type string plus task rows, each with an id, name,
 * money and image value, all kept as text.
 */
package bean;

import java.util.List;

/**
 * 分类任务(type=gettaskbytype)
 */
public class ClassTaskBean {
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
     * Money and images are plain strings that callers must format or split themselves; any field
     * that is never set stays null.
     */
    public static class Ds {
        String Guid;
        String TaskName;
        String TaskMoney;
        String Imgs;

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

        public String getTaskMoney() {
            return TaskMoney;
        }

        public void setTaskMoney(String taskMoney) {
            TaskMoney = taskMoney;
        }

        public String getImgs() {
            return Imgs;
        }

        public void setImgs(String imgs) {
            Imgs = imgs;
        }
    }
}
