/*
 * Holds a type string and ds, a list of Ds review rows, each with an avatar and nick_name, the
 * review content, three values s1, s2 and s3, and a CreateTime. Everything is stored as strings
 * exactly as set; nothing is parsed or checked.
 */
package bean;

import java.util.List;

/**
 * 店铺评价(type=getpingjia)
 */
public class ShopEvalutionBean {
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
        String avatar;
        String nick_name;
        String content;
        /**
         * s1 to s3 are three separate string fields with their own accessors; any numeric use of
         * them needs parsing first.
         */
        String s1;
        String s2;
        String s3;
        /**
         * CreateTime is kept as raw text, so sorting rows by it compares strings, not times.
         */
        String CreateTime;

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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getS1() {
            return s1;
        }

        public void setS1(String s1) {
            this.s1 = s1;
        }

        public String getS2() {
            return s2;
        }

        public void setS2(String s2) {
            this.s2 = s2;
        }

        public String getS3() {
            return s3;
        }

        public void setS3(String s3) {
            this.s3 = s3;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String createTime) {
            CreateTime = createTime;
        }
    }
}
