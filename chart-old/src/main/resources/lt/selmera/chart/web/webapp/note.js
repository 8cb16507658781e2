document.getElementById("note:text").value = "sent";
