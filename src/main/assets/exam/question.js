/*
 * Shows the questions that the app hands over with init(base64 JSON) and reports the pupil's and the
 * teacher's actions to the app through window.jslistener. Each page sets MODE before loading this file:
 * "answer" (answer one question), "analysis" (answers and analysis), "teacher" (per-option statistics),
 * "bank" (a question of the question bank, with join and analysis buttons), "list" (a wrong-answer book row).
 */
var ABC = "ABCDEFGH";
var current = null;

function decode(s) {
    return JSON.parse(decodeURIComponent(escape(atob(s))));
}

function call(name, arg) {
    if (window.jslistener && jslistener[name]) {
        jslistener[name](typeof arg === "string" ? arg : JSON.stringify(arg));
    }
}

function el(tag, cls, html) {
    var e = document.createElement(tag);
    if (cls) e.className = cls;
    if (html !== undefined && html !== null) e.innerHTML = html;
    return e;
}

function label(o, i) {
    return o.orderABC || o.checkNorTitle || (i < ABC.length ? ABC.charAt(i) : String(i + 1));
}

function reportHeight() {
    call("onWebViewHeight", String(document.body.scrollHeight));
}

function init(data) {
    var d = decode(data);
    var list = d instanceof Array ? d : [d];
    var root = document.getElementById("root");
    root.innerHTML = "";
    for (var i = 0; i < list.length; i++) {
        root.appendChild(render(list[i], i));
    }
    reportHeight();
}

function handleOCCanJoinAction(data) {
    var d = decode(data);
    var b = document.getElementById("join");
    if (b) b.innerHTML = d.join == "1" ? "移出" : "加入";
}

function render(q, n) {
    current = q;
    var box = el("div", "question");
    var type = parseInt(q.type, 10);
    var index = q.questionIndex !== undefined ? String(q.questionIndex) : String(n);
    if (MODE == "list") {
        box.appendChild(el("div", "content", q.questionTitle));
        box.onclick = function () { call("onJoinClicked", {questionIndex: index, questionId: q.questionId}); };
        return box;
    }
    var content = el("div", "content", q.content || q.questionTitle || "");
    box.appendChild(content);
    var gaps = content.getElementsByTagName("input");
    var opts = q.optionList || q.optionListJosn || [];
    var submitted = q.haveSubmit == "1" || q.hasSubmit == "1";
    if (type == 3) {
        for (var g = 0; g < gaps.length; g++) {
            (function (input, k) {
                var o = opts[k] || {};
                input.value = o.content || "";
                if (o.isRight == "1") input.className += " right";
                if (o.isRight == "0") input.className += " wrong";
                if (MODE != "answer" || submitted) input.readOnly = true;
                input.onfocus = function () { call("fillGapFocus", {questionIndex: index, optionIndex: String(k)}); };
                input.onblur = function () {
                    call("fillGapBlur", {questionIndex: index, optionIndex: String(k), answerText: input.value,
                        fillCount: String(gaps.length)});
                };
            })(gaps[g], g);
        }
    } else {
        var ul = el("div", "options");
        for (var i = 0; i < opts.length; i++) {
            (function (o, k) {
                var row = el("div", "option");
                if (o.selected == "1") row.className += " selected";
                if (MODE != "answer" && MODE != "bank" && o.isRight == "1") row.className += " right";
                var text = "<b>" + label(o, k) + "</b> " + (o.content || o.contentTitle || "");
                if (MODE == "teacher") text += "<span class='rate'>" + (o.analyzeCount || 0) + "人 " + (o.analyzeRate || 0) + "%</span>";
                row.innerHTML = text;
                if (MODE == "answer" && !submitted) {
                    row.onclick = function () {
                        var on = row.className.indexOf("selected") < 0;
                        if (type != 1) {
                            var rows = ul.getElementsByClassName("option");
                            for (var r = 0; r < rows.length; r++) rows[r].className = "option";
                        }
                        row.className = on || type != 1 ? "option selected" : "option";
                        call("clickOption", {questionType: String(type), questionIndex: index, optionIndex: String(k),
                            checked: on || type != 1 ? 1 : 0});
                    };
                }
                ul.appendChild(row);
            })(opts[i], i);
        }
        box.appendChild(ul);
    }
    if (MODE == "answer" && !submitted && q.haveSubmit !== undefined && (type == 1 || type == 3)) {
        var submit = el("button", "submit", "提交");
        submit.onclick = function () { call("onSubmit", ""); };
        box.appendChild(submit);
    }
    if (MODE == "bank") {
        var bar = el("div", "bar");
        var join = el("button", "", q.isJoin == 1 ? "移出" : "加入");
        join.id = "join";
        join.onclick = function () { call("onJoinClicked", {questionIndex: index, questionId: q.questionId}); };
        var analysis = el("button", "", "解析");
        analysis.onclick = function () { call("onAnalysisClicked", {questionIndex: index, questionId: q.questionId}); };
        bar.appendChild(join);
        bar.appendChild(analysis);
        box.appendChild(bar);
    }
    var lines = [["你的答案", q.userAnswer !== undefined ? q.userAnswer : q.student_answer], ["正确答案", q.answer],
        ["正确率", q.rate], ["解析", q.analysis], ["老师点评", q.comment]];
    if (MODE != "answer" || submitted) {
        for (var l = 0; l < lines.length; l++) {
            if (lines[l][1] !== undefined && lines[l][1] !== null && String(lines[l][1]) !== "") {
                box.appendChild(el("div", "line", "<b>" + lines[l][0] + "：</b>" + lines[l][1]));
            }
        }
    }
    return box;
}
