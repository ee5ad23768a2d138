/*
 * Holder for the list of service providers that can be invited. Each row inherits the StartBean.Ds
 * fields and adds a score, a Type read from the key Class, and a local state.
 */
package bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 邀请服务商(type=getstore), state为本地勾选状态
 */
public class InviteMemberBean {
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

    public static class Ds extends StartBean.Ds {
        String Score;
        /**
         * Mapped from the key Class as in HomeTaskBean; this row's getType returns that value, not
         * the response type.
         */
        @Expose
        @SerializedName("Class")
        String Type;
        /**
         * A per-row state with a getter and setter, so a selection stays with its row.
         */
        String state;

        public String getScore() {
            return Score;
        }

        public void setScore(String score) {
            Score = score;
        }

        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
