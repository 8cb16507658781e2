/*
 * Client script of the chart views (served by ChartServlet?script): the singletons that the
 * event scripts of lt.selmera.chart.xml.jsf.ajax.RendererUtils and the AJAX components call.
 *   slabsMchDOM     listeners by element id, element look-up, forms submitted along
 *   slabsMchAJAX    submits a form as an AJAX request of a view and puts the answered panels in place
 *   slabsMchEffects fading and tooltip positions
 *   slabsMchCSS     positions and opacity
 * Chart images also get the image map that ChartServlet?mapid serves: each area carries the
 * properties of its chart entity as imageMapAreaProperties and passes its mouse events to the
 * listeners of its view.
 */
var slabsMchDOM = {
	listeners: {},
	forcedForms: [],
	getElement: function(id) {
		return document.getElementById(id);
	},
	addListener: function(element, type, fn) {
		if (element.addEventListener) element.addEventListener(type, fn, false);
		else element.attachEvent("on" + type, fn);
	},
	attachListener: function(element, type, fn) {
		slabsMchDOM.addListener(element, type, fn);
	},
	detachListener: function(element, type, fn) {
		if (element.removeEventListener) element.removeEventListener(type, fn, false);
		else element.detachEvent("on" + type, fn);
	},
	addListener_id: function(id, type, fn) {
		var byType = slabsMchDOM.listeners[id] || (slabsMchDOM.listeners[id] = {});
		(byType[type] || (byType[type] = [])).push(fn);
	},
	invokeListeners_id: function(id, type, element) {
		var fns = (slabsMchDOM.listeners[id] || {})[type] || [];
		var submitted = slabsMchAJAX.submitted;
		for (var i = 0; i < fns.length; i++) fns[i].call(element, { source: element });
		// an AJAX submit replaces the normal action of the element
		if (slabsMchAJAX.submitted != submitted && window.event && window.event.preventDefault)
			window.event.preventDefault();
	},
	addForcedForm: function(formId) {
		slabsMchDOM.forcedForms.push(formId);
	}
};

var slabsMchAJAX = {
	submitted: 0,
	encode: function(name, value) {
		return encodeURIComponent(name) + "=" + encodeURIComponent(value);
	},
	formQuery: function(form) {
		var query = [];
		for (var i = 0; i < form.elements.length; i++) {
			var e = form.elements[i];
			if (!e.name || e.disabled) continue;
			var type = (e.type || "").toLowerCase();
			if (type == "submit" || type == "button" || type == "image" || type == "reset") continue;
			if ((type == "checkbox" || type == "radio") && !e.checked) continue;
			if (type == "select-multiple") {
				for (var j = 0; j < e.options.length; j++)
					if (e.options[j].selected) query.push(slabsMchAJAX.encode(e.name, e.options[j].value));
			} else query.push(slabsMchAJAX.encode(e.name, e.value));
		}
		return query;
	},
	submit: function(viewId, source, formId, eventName, sourceId, callback) {
		var form = slabsMchDOM.getElement(formId);
		if (!form) return;
		slabsMchAJAX.submitted++;
		var query = slabsMchAJAX.formQuery(form);
		if (source && source.name) query.push(slabsMchAJAX.encode(source.name, source.value || source.name));
		query.push(slabsMchAJAX.encode("slabsMchView", viewId));
		query.push(slabsMchAJAX.encode("slabsMchEvent", eventName));
		var request = new XMLHttpRequest();
		request.open("POST", form.action, true);
		request.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
		request.onreadystatechange = function() {
			if (request.readyState != 4 || request.status != 200 || !request.responseXML) return;
			var panels = request.responseXML.getElementsByTagName("panel");
			for (var i = 0; i < panels.length; i++)
				slabsMchAJAX.replace(panels[i].getAttribute("id"), panels[i].textContent);
			if (callback) callback();
		};
		request.send(query.join("&"));
	},
	replace: function(id, html) {
		var old = slabsMchDOM.getElement(id);
		if (!old) return;
		var holder = document.createElement("div");
		holder.innerHTML = html;
		var scripts = holder.getElementsByTagName("script");
		var code = [];
		for (var i = 0; i < scripts.length; i++) code.push(scripts[i].text);
		while (holder.firstChild) old.parentNode.insertBefore(holder.firstChild, old);
		old.parentNode.removeChild(old);
		for (var i = 0; i < code.length; i++) (new Function(code[i]))();
		slabsMchMap.loadAll();
	}
};

var slabsMchEffects = {
	fade: function(element, callbacks, fadeIn, seconds) {
		var steps = Math.max(1, Math.round(seconds * 20)), step = 0;
		var tick = function() {
			step++;
			slabsMchCSS.setOpacity(element, fadeIn ? step / steps : 1 - step / steps);
			if (step < steps) window.setTimeout(tick, 50);
			else callbacks[0]();
		};
		callbacks[1]();
		tick();
	},
	getTooltipPositionSticky: function(layer, e) {
		e = e || window.event || {};
		var x = (e.clientX || 0) + (window.pageXOffset || 0) + 12;
		var y = (e.clientY || 0) + (window.pageYOffset || 0) + 12;
		return [x, y];
	}
};

var slabsMchCSS = {
	setPosition: function(element, pos) {
		element.style.position = "absolute";
		element.style.left = pos[0] + "px";
		element.style.top = pos[1] + "px";
	},
	setOpacity: function(element, value) {
		element.style.opacity = value;
	},
	getParentGlobalPosition: function(element, pos) {
		var x = pos[0], y = pos[1];
		for (var p = element.offsetParent; p; p = p.offsetParent) {
			x -= p.offsetLeft;
			y -= p.offsetTop;
		}
		return [x, y];
	}
};

/* image maps of the chart images (ids ending in "__img", map ids ending in "__map") */
var slabsMchMap = {
	load: function(img) {
		var match = /[?&]chartid=([^:&]*)/.exec(img.src);
		if (!match || img.getAttribute("data-map") == img.src) return;
		img.setAttribute("data-map", img.src);
		var viewId = img.id.substring(0, img.id.length - "__img".length);
		var mapName = viewId + "__map";
		var request = new XMLHttpRequest();
		request.open("GET", img.src.substring(0, img.src.indexOf("?")) + "?mapid="
				+ encodeURIComponent(decodeURIComponent(match[1]) + "/m") + ":" + Math.random(), true);
		request.onreadystatechange = function() {
			if (request.readyState != 4 || request.status != 200) return;
			var map = slabsMchDOM.getElement(mapName);
			if (!map) {
				map = document.createElement("map");
				map.id = map.name = mapName;
				img.parentNode.insertBefore(map, img.nextSibling);
			}
			map.innerHTML = request.responseText;
			var areas = map.getElementsByTagName("area");
			for (var i = 0; i < areas.length; i++) {
				var parts = areas[i].id.split(","), props = {};
				for (var j = 1; j < parts.length; j++) {
					var colon = parts[j].indexOf(":");
					if (colon > 0) props[parts[j].substring(0, colon)] = parts[j].substring(colon + 1);
				}
				areas[i].imageMapAreaProperties = props;
				// the listeners of the view (tooltips, reloads) act on the area under the pointer
				slabsMchMap.forward(areas[i], viewId);
			}
			img.useMap = "#" + mapName;
		};
		request.send(null);
	},
	forward: function(area, viewId) {
		var types = ["mouseover", "mouseout", "click"];
		for (var i = 0; i < types.length; i++)
			slabsMchDOM.addListener(area, types[i], (function(type) {
				return function() { slabsMchDOM.invokeListeners_id(viewId, type, area); };
			})(types[i]));
	},
	loadAll: function() {
		var imgs = document.getElementsByTagName("img");
		for (var i = 0; i < imgs.length; i++) {
			if (!/__img$/.test(imgs[i].id)) continue;
			if (imgs[i].complete) slabsMchMap.load(imgs[i]);
			else slabsMchDOM.addListener(imgs[i], "load", (function(img) {
				return function() { slabsMchMap.load(img); };
			})(imgs[i]));
		}
	}
};

slabsMchDOM.addListener(window, "load", slabsMchMap.loadAll);
