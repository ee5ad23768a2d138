/*
 * Holder for the task summary on the review page: a type string plus rows with the task name, the
 * task money and the posting date, all as strings.
 */
package bean;

import java.util.List;

/**
 * 评价页的任务信息(type=getpingjia1)
 */
public class EvaUsinfoBean {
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
     * Money and the posting date stay unparsed strings, so format them at display time.
     */
    public static class Ds {
        String taskname;
        String taskmoney;
        String PostDate;

        public String getTaskname() {
            return taskname;
        }

        public void setTaskname(String taskname) {
            this.taskname = taskname;
        }

        public String getTaskmoney() {
            return taskmoney;
        }

        public void setTaskmoney(String taskmoney) {
            this.taskmoney = taskmoney;
        }

        public String getPostDate() {
            return PostDate;
        }

        public void setPostDate(String postDate) {
            PostDate = postDate;
        }
    }
}
