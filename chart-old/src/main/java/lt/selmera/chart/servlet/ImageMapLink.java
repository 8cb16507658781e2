/*
 * Ties a chart entity to an optional URL, target frame and description, and builds the attribute
 * text of an HTML AREA for that entity or any entity nested under it. Query parameters come from
 * the entity sheets of the target and its parents, up to the linked entity. With no URL only the
 * alt, title and target attributes are written.
 */
package lt.selmera.chart.servlet;

import java.util.Enumeration;
import java.util.Properties;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.ChartEntity;

public class ImageMapLink {
    private final ChartEntity entity;
    private final String url;
    private String targetFrame;
    private String description;

    public ImageMapLink(ChartEntity entity, String url) {
        this.entity = entity;
        this.url = url;
    }

    public ImageMapLink(ChartEntity entity) {
        this.entity = entity;
        this.url = null;
    }

    public void setTargetFrame(String targetFrame) {
        this.targetFrame = targetFrame;
    }

    public String getTargetFrame() {
        return targetFrame;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getURL() {
        return url;
    }

    public ChartEntity getEntity() {
        return entity;
    }

    /**
     * A description set on the link overrides the target entity's own.
     */
    protected String getDescription(ChartEntity target) {
        if (description != null) {
            return description;
        } else {
            return target.getDescription();
        }
    }

    /**
     * Needs a non-null url. Starts the query with '?' unless the URL already has one, in which
     * case it starts with '&'. For url "chart?id=3" and properties {series=a} the result is
     * "chart?id=3&series=a". The order of the parameters follows the Properties key enumeration.
     */
    protected String buildHref(Properties props) {
        StringBuffer sb = new StringBuffer();

        int a = url.indexOf("?") >= 0 ? '&' : '?';
        for (Enumeration e = props.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();

            sb.append(sb.length() == 0 ? (char) a : '&');
            sb.append(key);

            sb.append("=");
            sb.append(props.getProperty(key));
        }

        StringBuffer result = new StringBuffer().append(url).append(sb.toString());
        return result.toString();

    }

    public String buildHTMLdef(ChartEntity target) {
        Properties props = new Properties();

        boolean swapFlag = ChartImageBuilder.swapFlag;
        String description = getDescription(target);

        ChartEntity entity = target;
        // flips the shared chart flag while the builder's static flag is set
        if (swapFlag) {
            AbstractChartObject.sharedFlag = !AbstractChartObject.sharedFlag;
        }
        // collect properties from the target up to (not including) the linked entity
        while (entity != null && !this.entity.equals(entity)) {
            entity.fillEntitySheet(props);
            entity = entity.getParentEntity();
        }

        StringBuffer sb = new StringBuffer();
        if (url != null) {
            sb.append("href=\"");
            sb.append(escapeAttribute(buildHref(props)));
            sb.append("\"");
        }
        // The same description fills both alt and title.
        sb.append(description == null ? "" : " alt=\"" + escapeAttribute(description) + "\"");
        sb.append(description == null ? "" : " title=\"" + escapeAttribute(description) + "\"");
        sb.append(targetFrame == null ? "" : " target=\"" + escapeAttribute(targetFrame) + "\"");

        return sb.toString();
    }

    /**
     * A null value gives an empty string. The five characters special in HTML are turned into
     * entities, so quotes or markup in a value cannot end the double-quoted attribute.
     */
    private static String escapeAttribute(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
