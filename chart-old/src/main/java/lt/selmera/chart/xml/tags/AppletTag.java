/*
 * JSP body tag that writes an HTML APPLET element pointing at the XmlApplet class in mcharts.jar,
 * with datasrc passed as its only parameter. The setters receive the attributes before doStartTag
 * prints the opening element and the parameter; doEndTag prints the closing element. Any writer
 * failure is rethrown as JspException.
 */
package lt.selmera.chart.xml.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class AppletTag extends BodyTagSupport {
    private static final long serialVersionUID = 1L;
    private String datasrc = null;
    private String width = null;
    private String height = null;
    private String jarpath = "";

    public String getDatasrc() {
        return this.datasrc;
    }

    public void setDatasrc(String datasrc) {
        this.datasrc = datasrc;
    }

    public String getJarpath() {
        return this.jarpath;
    }

    public void setJarpath(String jarpath) {
        this.jarpath = jarpath;
    }

    public String getWidth() {
        return this.width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeigth() {
        return this.height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public int doStartTag() throws JspException {
        JspWriter out = this.pageContext.getOut();
        try {
            // jarpath is prefixed directly to the jar name, so it needs its own trailing slash,
            // e.g. "lib/" gives lib/mcharts.jar. The empty default leaves a relative mcharts.jar.
            out.println("<APPLET ARCHIVE='" + this.jarpath + "mcharts.jar'");
            out.println("CODE =\"lt.selmera.chart.xml.XmlApplet.class\" ");
            out.println("WIDTH ='" + this.width + "'");
            out.println("HEIGHT ='" + this.height + "'>");
            out.println("<PARAM NAME = \"datasrc\" VALUE =\"" + this.datasrc + "\">");
        } catch (Exception e) {
            throw new JspException(e);
        }
        // 0 is SKIP_BODY, so content between the tags is not evaluated.
        return 0;
    }

    public int doEndTag() throws JspException {
        JspWriter out = this.pageContext.getOut();
        try {
            out.println("</APPLET >");
        } catch (Exception e) {
            throw new JspException(e);
        }
        return 0;
    }
}
