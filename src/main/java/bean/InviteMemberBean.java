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

    public static class Ds {
        String userid;
        String avatar;
        String nick_name;
        String UserType;
        String CustomDesc;
        String GroupDesc;
        String Score;
        @Expose
        @SerializedName("Class")
        String Type;
        String state;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getUserType() {
            return UserType;
        }

        public void setUserType(String userType) {
            UserType = userType;
        }

        public String getCustomDesc() {
            return CustomDesc;
        }

        public void setCustomDesc(String customDesc) {
            CustomDesc = customDesc;
        }

        public String getGroupDesc() {
            return GroupDesc;
        }

        public void setGroupDesc(String groupDesc) {
            GroupDesc = groupDesc;
        }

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
