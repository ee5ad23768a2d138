/*
 * Plain holder for a message list: a type string plus ds, a list of Ds rows, each row one message
 * with its id, title, post time, read flag, system type, attachment id and body, all kept as
 * strings. No method checks or converts anything; ds stays null until setDs is called, and setDs
 * keeps the list reference it is given.
 */
package bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的消息(type=getmsg)
 */
public class MsgBean {
    /**
     * Fields are package-private, so other classes in the bean package can read or write them
     * without going through the accessors.
     */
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
     * Ds rows implement Serializable while MsgBean itself does not, so a single row, not the whole
     * bean, can go through Java serialization.
     */
    public static class Ds implements Serializable {
        String id;
        String title;
        String post_time;
        String is_read;
        String system_type;
        String attach_id;
        String content;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPost_time() {
            return post_time;
        }

        public void setPost_time(String post_time) {
            this.post_time = post_time;
        }

        public String getIs_read() {
            return is_read;
        }

        public void setIs_read(String is_read) {
            this.is_read = is_read;
        }

        public String getSystem_type() {
            return system_type;
        }

        public void setSystem_type(String system_type) {
            this.system_type = system_type;
        }

        public String getAttach_id() {
            return attach_id;
        }

        public void setAttach_id(String attach_id) {
            this.attach_id = attach_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
