/*
 * Maps one element of the category array to a top-level key string and a list of sub-category
 * key/value pairs. The id/name pairs in FenleiBean are taken from these.
 */
package bean;

import java.util.List;

/**
 * 分类(type=getfenlei), 返回的是数组:
 * [{"Key":"大类id/大类名称","Value":[{"Key":"小类id","Value":"小类名称"}, ...]}, ...]
 */
public class ClassBean {
    String Key;
    List<Value> Value;

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public List<Value> getValue() {
        return Value;
    }

    public void setValue(List<Value> value) {
        Value = value;
    }

    /**
     * A non-static inner class, so each instance is bound to an enclosing ClassBean; code creating
     * one directly must go through an outer instance, as in outer.new Value().
     */
    public class Value {
        String Key;
        String Value;

        public String getKey() {
            return Key;
        }

        public void setKey(String key) {
            Key = key;
        }

        public String getValue() {
            return Value;
        }

        public void setValue(String value) {
            Value = value;
        }
    }
}
