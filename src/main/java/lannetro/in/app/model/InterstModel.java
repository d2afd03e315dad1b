package lannetro.in.app.model;

/**
 * One interest on the question 4 screen, with whether the customer ticked it.
 */
public class InterstModel {
    String name;
    boolean selected;

    public InterstModel(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
