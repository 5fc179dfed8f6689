/*
 * Common view of a report: id, label, description, template and parameters, plus the three
 * visibility values that ReportImpl.getVisibility returns.
 */
package fastforward;

public interface Report extends ParameterSupport {

    public static final String PUBLIC = "public";
    public static final String PRIVATE = "private";
    public static final String GROUP = "group";

    public String getId();

    public String getLabel();

    public String getDescription();

    public Template getTemplate();

}
