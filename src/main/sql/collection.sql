-- The user's own photos (assets/collection.sqlite); empty at install.
PRAGMA user_version=62;

-- attrId = guide sight, locationId = user's own place (the other one is 0); size in bytes.
CREATE TABLE photoes (id INTEGER PRIMARY KEY, attrId INTEGER DEFAULT 0, locationId INTEGER DEFAULT 0, guideId INTEGER,
    photo_file TEXT, description TEXT, photoStatus INTEGER, dateTime INTEGER DEFAULT 0,
    isBackedUp INTEGER DEFAULT 0, size REAL DEFAULT 0);
