package com.example.vidsrc

/** Scripts injected into the vidsrc "Middle" player WebView. */
object MiddlePlayerJs {

    /** Polls the wrapper's player_iframe for an /embed/ URL and reports it via VidSrcBridge.onMiddleUrl. */
    val EXTRACT = """
        (function () {
          if (window.__vsMiddleExtract) return;
          window.__vsMiddleExtract = true;
          var tries = 0;
          function check() {
            var frame = document.getElementById('player_iframe');
            var src = frame ? frame.src : '';
            if (src && src.indexOf('about:') !== 0 &&
                (src.indexOf('/embed/movie') > -1 || src.indexOf('/embed/tv') > -1)) {
              try { VidSrcBridge.onMiddleUrl(src); } catch (e) {}
              return;
            }
            if (tries++ < 40) setTimeout(check, 250);
          }
          check();
        })();
    """.trimIndent()

    /** Fallback for the wrapper page: hides its own bar, exposes __vsPlayerAction and relays player events. */
    val WRAPPER_FALLBACK = """
        (function () {
          window.__vsPlayerAction = function (action) {
            try {
              var frame = document.getElementById('player_iframe');
              if (frame && frame.contentWindow) {
                frame.contentWindow.postMessage({ player: true, action: action }, '*');
              }
            } catch (e) {}
          };
          try {
            var bar = document.getElementById('vs-bar');
            if (bar) bar.style.display = 'none';
          } catch (e) {}
          if (window.__vidsrcStudyBridge) return;
          window.__vidsrcStudyBridge = true;
          window.addEventListener('message', function (event) {
            var data = event.data;
            if (!data || typeof data !== 'object') return;
            if (data.type === 'PLAYER_EVENT' && data.data) {
              try { VidSrcBridge.onPlayerEvent(JSON.stringify(data.data)); } catch (e) {}
            } else if (data.type === 'PLAYER_TITLE' && data.title) {
              try { VidSrcBridge.onPlayerTitle(String(data.title)); } catch (e) {}
            } else if (data.type === 'PLAYER_UI') {
              try { VidSrcBridge.onMessage('PLAYER_UI'); } catch (e) {}
            } else if (data.type === 'MEDIA_NOT_FOUND') {
              try { VidSrcBridge.onMessage('MEDIA_NOT_FOUND'); } catch (e) {}
            }
          });
        })();
    """.trimIndent()

    /**
     * Bridge injetada no player embed. Cuida dos dados da TV Menu (lista de
     * CC / Settings via DOM dos menus expostos em window.__JW /
     * window.__ccMenu), encaminha acoes via __vsPlayerAction e repassa as
     * mensagens do player ao VidSrcBridge.
     */
    val BRIDGE = """
        (function () {
          if (window.__vsMiddleBridge) return;
          window.__vsMiddleBridge = true;

          window.__vsPlayerAction = function (action) {
            try {
              var frame = document.getElementById('player_frame');
              if (frame && frame.contentWindow) {
                frame.contentWindow.postMessage({ player: true, action: action }, '*');
              }
            } catch (e) {}
          };

          function playerFrame() { return document.getElementById('player_frame'); }
          function playerDoc() {
            try { var frame = playerFrame(); return frame ? frame.contentDocument : null; }
            catch (e) { return null; }
          }
          function playerWin() {
            try { var frame = playerFrame(); return frame ? frame.contentWindow : null; }
            catch (e) { return null; }
          }
          function jw() { var win = playerWin(); return win ? win.__JW : null; }
          function ccMenu() { var win = playerWin(); return win ? win.__ccMenu : null; }

          function clip(value, max) {
            var text = String(value || '').replace(/\s+/g, ' ').trim();
            return text.length > max ? text.slice(0, max - 3) + '...' : text;
          }
          function labelOf(el) {
            var label = el.querySelector('.jw-row-label');
            return clip(label ? label.textContent : el.textContent, 80);
          }
          function resultLabel(el) {
            var name = el.querySelector('.jw-r-name');
            var score = el.querySelector('.jw-r-score');
            return clip((name ? name.textContent : 'Subtitle') +
              (score ? '  ' + score.textContent : ''), 90);
          }

          function closeMenus() {
            try { var player = jw(); if (player) player.closeMenus(); } catch (e) {}
          }
          function ensureSubtitlesTab(menu) {
            var tab = menu.querySelector('.jw-tab');
            if (tab) tab.click();
          }
          function ensureCC() {
            var menu = ccMenu();
            var doc = playerDoc();
            if (!menu || !doc) return null;
            closeMenus();
            ensureSubtitlesTab(menu);
            if (!menu.classList.contains('is-open')) {
              try { doc.getElementById('ccBtn').click(); } catch (e) {}
            }
            return menu;
          }

          function listCC() {
            var menu = ensureCC();
            if (!menu) return { kind: 'cc', items: [], langs: [] };
            var panel = menu.querySelector('.jw-panel.active') || menu;
            var items = [];
            var clickables = [];
            Array.prototype.forEach.call(panel.querySelectorAll('.jw-row'), function (el) {
              items.push({ label: labelOf(el), active: el.classList.contains('active') });
              clickables.push(el);
            });
            Array.prototype.forEach.call(panel.querySelectorAll('.jw-result'), function (el) {
              items.push({ label: resultLabel(el), active: el.classList.contains('active') });
              clickables.push(el);
            });
            var select = panel.querySelector('select.jw-select');
            var langs = [];
            var lang = '';
            if (select) {
              lang = select.value || '';
              Array.prototype.forEach.call(select.options, function (option) {
                if (option.value) {
                  langs.push({ value: option.value, label: clip(option.textContent, 60) });
                }
              });
            }
            window.__vsCCClickables = clickables;
            closeMenus();
            return { kind: 'cc', items: items, langs: langs, lang: lang };
          }

          function listSettings() {
            var doc = playerDoc();
            if (!doc) return { kind: 'settings', items: [] };
            closeMenus();
            var button = doc.getElementById('setBtn');
            if (!button) return { kind: 'settings', items: [] };
            try { button.click(); } catch (e) { return { kind: 'settings', items: [] }; }
            var menu = doc.querySelector('.jw-menu.is-open');
            var items = [];
            var clickables = [];
            if (menu) {
              Array.prototype.forEach.call(menu.querySelectorAll('.jw-row'), function (el) {
                items.push({ label: labelOf(el), active: el.classList.contains('active') });
                clickables.push(el);
              });
            }
            window.__vsSettingsClickables = clickables;
            closeMenus();
            return { kind: 'settings', items: items };
          }

          function clickCC(index) {
            var el = window.__vsCCClickables && window.__vsCCClickables[index];
            if (el) {
              try { el.click(); } catch (e) {}
            }
            closeMenus();
          }

          function clickSettings(index) {
            var el = window.__vsSettingsClickables && window.__vsSettingsClickables[index];
            if (el) {
              try { el.click(); } catch (e) {}
            }
            setTimeout(closeMenus, 60);
          }

          function setCCLang(value) {
            var menu = ensureCC();
            var doc = playerDoc();
            if (!menu || !doc) { send(listCC()); return; }
            var select = menu.querySelector('.jw-panel.active select.jw-select') ||
              menu.querySelector('select.jw-select');
            if (!select) { send(listCC()); return; }
            select.value = value;
            try { select.dispatchEvent(new Event('change', { bubbles: true })); } catch (e) {}
            setTimeout(function () { send(listCC()); }, 3000);
          }

          function send(data) {
            try { VidSrcBridge.onMenu(JSON.stringify(data)); } catch (e) {}
          }

          window.__vsTvMenuCommand = function (msg) {
            if (!msg) return;
            try {
              if (msg.cmd === 'listCC') send(listCC());
              else if (msg.cmd === 'listSettings') send(listSettings());
              else if (msg.cmd === 'clickCC') clickCC(+msg.index);
              else if (msg.cmd === 'clickSettings') clickSettings(+msg.index);
              else if (msg.cmd === 'setCCLang') setCCLang(String(msg.value || ''));
              else if (msg.cmd === 'closeMenus') closeMenus();
            } catch (err) {
              send({ kind: 'error', message: String(err && err.message ? err.message : err) });
            }
          };

          window.addEventListener('message', function (event) {
            var data = event.data;
            if (!data || typeof data !== 'object') return;
            if (data.type === 'PLAYER_EVENT' && data.data) {
              try { VidSrcBridge.onPlayerEvent(JSON.stringify(data.data)); } catch (e) {}
            } else if (data.type === 'PLAYER_TITLE' && data.title) {
              try { VidSrcBridge.onPlayerTitle(String(data.title)); } catch (e) {}
            } else if (data.type === 'PLAYER_UI') {
              try { VidSrcBridge.onMessage('PLAYER_UI'); } catch (e) {}
            } else if (data.type === 'MEDIA_NOT_FOUND') {
              try { VidSrcBridge.onMessage('MEDIA_NOT_FOUND'); } catch (e) {}
            } else if (data.type === 'VS_EXPIRED') {
              try { VidSrcBridge.onExpired(); } catch (e) {}
            }
          });
        })();
    """.trimIndent()
}
