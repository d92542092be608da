/*
 * Holds a name, written into the inherited name field, together with a Class reference that can be
 * replaced after construction.
 */
package cn.solritec.shopmanager.model.o;

public class ClassO extends O {
    private Class actClass;

    public ClassO(String name, Class actClass) {
        this.name = name;
        this.actClass = actClass;
    }

    public Class getActClass() {
        return actClass;
    }

    public void setActClass(Class actClass) {
        this.actClass = actClass;
    }
}
