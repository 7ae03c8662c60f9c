-- Version 4 to 5: adds the history of entered texts.
create table text_history (
    _id integer primary key autoincrement,
    message text,
    last_used integer
);
