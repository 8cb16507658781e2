<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/chart-ajax.tld" prefix="a" %>
<f:view>
<html>
<head><title>Required</title></head>
<body>
<a:view id="page">
  <h:form id="form">
    <h:inputText id="text" required="true"/>
    <h:commandButton id="send" value="Send"/>
  </h:form>
</a:view>
</body>
</html>
</f:view>
