/*
 * Holds a response made of a type string and a list of Ds rows. Each row is a set of string fields
 * read and written only through plain getters and setters, and no method checks, converts or
 * copies a value. Counts and dates stay as text, so callers must parse them.
 */
package bean;

import java.util.List;

public class ManageBean {
    String type;
    /**
     * Stays null until set; callers that iterate it must handle that.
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
     * A non-static inner class, so creating one with new needs an enclosing ManageBean instance.
     */
    public class Ds {
        String Date;
        String Guid;
        String UserId;
        String i;
        String TaskName;
        String Imgs;
        /**
         * Kept as a string, so any arithmetic needs a parse by the caller.
         */
        String count;

        public String getDate() {
            return Date;
        }

        public void setDate(String date) {
            Date = date;
        }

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

        public String getI() {
            return i;
        }

        public void setI(String i) {
            this.i = i;
        }

        public String getTaskName() {
            return TaskName;
        }

        public void setTaskName(String taskName) {
            TaskName = taskName;
        }

        public String getImgs() {
            return Imgs;
        }

        public void setImgs(String imgs) {
            Imgs = imgs;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
