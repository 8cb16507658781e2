<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/chart-ajax.tld" prefix="a" %>
<f:view>
<html>
<head><title>Scripts</title></head>
<body>
<a:view id="page">
  <h:form id="form">
    <h:commandButton id="lost" value="Send with a lost script">
      <a:submit targets="note"/>
      <a:script src="/lost.js"/>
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
