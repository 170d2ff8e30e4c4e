-- Installed guides and backup bookkeeping (assets/catalog.sqlite).
PRAGMA user_version=62;

-- Empty: the start screen inserts the guide's row (id = guideId).
CREATE TABLE catalog (id INTEGER PRIMARY KEY, pk_id INTEGER DEFAULT 0, pk_type INTEGER DEFAULT 0, city_id INTEGER DEFAULT 0,
    app_name TEXT, app_location TEXT, image_file TEXT, version TEXT, downloaded INTEGER DEFAULT 0,
    lastDownloadDate INTEGER DEFAULT 0, lat TEXT, lon TEXT, hasMapUpgrade INTEGER DEFAULT 0,
    isNewMapsInstalled INTEGER DEFAULT 0, isBackedUp INTEGER DEFAULT 0, dateTime INTEGER DEFAULT 0,
    size TEXT DEFAULT '0 KB', bk_unix_time INTEGER DEFAULT 0, rt_unix_time INTEGER DEFAULT 0);

CREATE TABLE auto_backup (last_autobackup_time TEXT);

CREATE TABLE shared (shared_id INTEGER, pack_id INTEGER, name TEXT);
