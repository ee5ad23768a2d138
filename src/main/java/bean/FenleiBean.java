/*
 * A plain id/name pair for one category; MajorSpAdapter shows the name and keeps the id with the
 * item.
 */
package bean;

/**
 * 一个分类的id和名称, 由ClassBean拆出来
 */
public class FenleiBean {
    String id;
    String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
