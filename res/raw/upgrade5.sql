-- Version 5 to 6: adds the history of used stamps.
create table stamp_history (
    _id integer primary key autoincrement,
    stamp_id integer,
    last_used integer
);
