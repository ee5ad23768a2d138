/*
 * Holder for the calculator's material lists: a type string plus id/title rows. SpAdapter shows
 * each row by its title and keeps the id on the item.
 */
package bean;

import java.util.List;

/**
 * 计算器材料分类/规格/供应商(type=getjisuanqi)
 */
public class MaterialBean {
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
     * Both fields are Strings, and the id is neither checked nor parsed here.
     */
    public static class Ds {
        String Id;
        String Title;

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }
    }
}
