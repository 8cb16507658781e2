<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/chart.tld" prefix="c" %>
<%@ taglib uri="/WEB-INF/chart-ajax.tld" prefix="a" %>
<f:view>
<html>
<head><title>Charts</title></head>
<body>
<a:view id="page">
  <h:panelGroup id="tip" style="display: none; position: absolute; background: #FFFFE0; border: 1px solid #808080; padding: 2px">Units sold by one region in one quarter</h:panelGroup>
  <c:view id="sales" width="500" height="350" encoder="png">
    <a:tooltip target="tip" entities="indices" delay="0.3" fadeDuration="0.2"/>
    <c:chart type="chart2d" bgcolor="#FFFFFF">
      <c:title title="Sales by quarter" font="SansSerif" size="16" style="bold" color="#000080"/>
      <c:legend position="right" font="SansSerif" size="11" style="plain" color="#000000" bgcolor="#FFFFFF" fgcolor="#000000"/>
      <c:axis>
        <c:xaxis name="xaxis" type="label">
          <c:axistitle title="Quarter" font="SansSerif" size="12" style="plain" color="#000000"/>
        </c:xaxis>
        <c:yaxis name="yaxis" type="math" range="0:50" color="#404040" griddepth="2" arrow="false">
          <c:axistitle title="Units" font="SansSerif" size="12" style="plain" color="#000000"/>
        </c:yaxis>
      </c:axis>
      <c:chartdata>
        <c:plugin type="tooltip"/>
        <c:categories>
          <c:category name="Q1"/>
          <c:category name="Q2"/>
          <c:category name="Q3"/>
          <c:category name="Q4"/>
        </c:categories>
        <c:series name="North" type="bar">
          <c:fill bgcolor="#3366CC"/>
          <c:data value="12"/>
          <c:data value="25"/>
          <c:data value="31"/>
          <c:data value="18"/>
        </c:series>
        <c:series name="South" type="bar">
          <c:fill bgcolor="#FF9900"/>
          <c:data value="20"/>
          <c:data value="15"/>
          <c:data value="28"/>
          <c:data value="40"/>
        </c:series>
      </c:chartdata>
    </c:chart>
  </c:view>
  <%-- a chart file of the application, drawn as GIF --%>
  <c:view id="bars" datasrc="/bars3d.xml" encoder="gif" width="400" height="300"/>
  <%-- a 3D chart's categories lie along its y axis, its series side by side along x --%>
  <c:view id="ribbons" width="400" height="300">
    <c:chart type="chart3d" bgcolor="#FFFFFF">
      <c:axis>
        <c:xaxis name="xaxis" type="label"/>
        <c:yaxis name="yaxis" type="label"/>
        <c:zaxis type="math" range="0:50"/>
      </c:axis>
      <c:chartdata>
        <c:plugin type="rotator"/>
        <c:categories>
          <c:category name="Q1"/>
          <c:category name="Q2"/>
          <c:category name="Q3"/>
        </c:categories>
        <c:series name="North" type="ribbon">
          <c:fill bgcolor="#3366CC"/>
          <c:data value="12"/>
          <c:data value="25"/>
          <c:data value="31"/>
        </c:series>
        <c:series name="South" type="ribbon">
          <c:fill bgcolor="#FF9900"/>
          <c:data value="20"/>
          <c:data value="15"/>
          <c:data value="28"/>
        </c:series>
      </c:chartdata>
    </c:chart>
  </c:view>
  <h:form id="form">
    <h:commandButton id="reload" value="Reload charts">
      <a:chartreload targets="sales,bars"/>
      <a:script afterSubmit="true">document.title = "Charts reloaded";</a:script>
    </h:commandButton>
    <h:commandButton id="send" value="Send note">
      <a:submit targets="note"/>
      <a:script src="/note.js"/>
    </h:commandButton>
  </h:form>
  <h:form id="note">
    <h:inputText id="text"/>
  </h:form>
</a:view>
</body>
</html>
</f:view>
