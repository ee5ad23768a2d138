/*
 * Holds a type string and ds, a list of Ds rows whose only field is msg; readers must check ds for
 * null and empty before taking a row's msg.
 */
package bean;

import java.util.List;

/**
 * 通用操作返回 {type, ds:[{msg}]}
 */
public class YzmBean {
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
        String msg;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
