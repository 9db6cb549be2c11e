/*
 * The reader's part of a lesson page. A highlight or a note is kept as "topic|start|end": the
 * topic's index and the character offsets of the selection in that topic's text. The reader hands
 * the saved ones in zrHighlights and zrNotes ([{htmlData}]) and they are marked on load.
 */
function zrTextOffset(topic, node, offset) {
  var walker = document.createTreeWalker(topic, NodeFilter.SHOW_TEXT, null, false), n, count = 0;
  if (node.nodeType !== 3) {
    node = node.childNodes[offset] || node;
    offset = 0;
  }
  while ((n = walker.nextNode())) {
    if (n === node) return count + offset;
    count += n.nodeValue.length;
  }
  return count;
}

function zrSelection() {
  var selection = window.getSelection();
  if (!selection || selection.rangeCount === 0 || selection.isCollapsed) return null;
  var range = selection.getRangeAt(0), topic = range.startContainer;
  while (topic && !(topic.className === 'zr-topic')) topic = topic.parentNode;
  if (!topic) return null;
  return topic.getAttribute('data-topic') + '|' + zrTextOffset(topic, range.startContainer, range.startOffset)
      + '|' + zrTextOffset(topic, range.endContainer, range.endOffset);
}

function zrMark(position, className) {
  var parts = String(position).split('|'), topic = document.getElementById('zr-topic-' + parts[0]);
  if (!topic || parts.length < 3) return;
  var start = +parts[1], end = +parts[2], pieces = [], walker = document.createTreeWalker(topic, NodeFilter.SHOW_TEXT, null, false), n, count = 0;
  while ((n = walker.nextNode())) {
    var from = count, to = count + n.nodeValue.length;
    count = to;
    if (to <= start || from >= end) continue;
    pieces.push([n, Math.max(start - from, 0), Math.min(end, to) - from]);
  }
  pieces.forEach(function (piece) {
    var range = document.createRange(), span = document.createElement('span');
    range.setStart(piece[0], piece[1]);
    range.setEnd(piece[0], piece[2]);
    span.className = className;
    if (className === 'zr-note') span.onclick = function () { Android.makeNote(position); };
    range.surroundContents(span);
  });
}

function zrHighlight() {
  var position = zrSelection();
  if (!position) return;
  window.getSelection().removeAllRanges();
  zrMark(position, 'zr-highlight');
  Android.saveHighlight(position);
}

function zrNote() {
  var position = zrSelection();
  if (!position) return;
  window.getSelection().removeAllRanges();
  zrMark(position, 'zr-note');
  Android.makeNote(position);
}

document.addEventListener('DOMContentLoaded', function () {
  (window.zrHighlights || []).forEach(function (h) { zrMark(h.htmlData, 'zr-highlight'); });
  (window.zrNotes || []).forEach(function (n) { zrMark(n.htmlData, 'zr-note'); });
});
