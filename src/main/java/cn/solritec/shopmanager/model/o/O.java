package cn.solritec.shopmanager.model.o;

/**
 * An operation of a list, shown by its name.
 */
public class O {
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
