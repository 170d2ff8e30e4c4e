-- Full version purchase record (assets/upgrade.sqlite); empty until the guide is bought.
PRAGMA user_version=62;

CREATE TABLE upgrade (id INTEGER PRIMARY KEY, version TEXT);
