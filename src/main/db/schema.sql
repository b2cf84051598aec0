-- Schema of else4.db, the database that DatabaseManager installs from assets/db.zip.
-- EventModel reads the joined rows by position: event's six columns, then abstract and
-- author_abstract (nine together), then author.
CREATE TABLE event (
    _id INTEGER PRIMARY KEY,
    name TEXT,
    description TEXT,
    date_start INTEGER,
    date_end INTEGER,
    city TEXT
);
CREATE TABLE abstract (
    _id INTEGER PRIMARY KEY,
    event_id INTEGER,
    name TEXT,
    description TEXT,
    updated TEXT,
    file_url TEXT,
    thumb_url TEXT
);
CREATE TABLE author_abstract (
    author_id INTEGER,
    abstract_id INTEGER
);
CREATE TABLE author (
    _id INTEGER PRIMARY KEY,
    name TEXT,
    email TEXT
);
CREATE TABLE content_version (
    key TEXT PRIMARY KEY,
    last_update INTEGER
);
