-- Other guides offered under "Where will you go next?" (assets/app_list.sqlite).
PRAGMA user_version=62;

CREATE TABLE app_list (id INTEGER PRIMARY KEY, app_name TEXT, app_location TEXT, gplay_url TEXT);
INSERT INTO app_list VALUES (341, 'Morvena Map and Walks', 'Morvena', 'https://play.google.com/store/apps/details?id=com.calvaza.android.u34');
INSERT INTO app_list VALUES (351, 'Ostrela Map and Walks', 'Ostrela', 'https://play.google.com/store/apps/details?id=com.calvaza.android.u35');
