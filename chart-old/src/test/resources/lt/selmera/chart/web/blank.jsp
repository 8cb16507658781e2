<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/chart-ajax.tld" prefix="a" %>
<f:view>
<html>
<head><title>Blank handler</title></head>
<body>
<a:view id="page">
  <h:form id="form">
    <h:commandButton id="blank" value="Send note" onclick=" ">
      <a:submit targets="note"/>
    </h:commandButton>
  </h:form>
  <h:form id="note">
    <h:inputText id="text"/>
  </h:form>
</a:view>
</body>
</html>
</f:view>
