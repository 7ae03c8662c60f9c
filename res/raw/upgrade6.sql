-- Version 6 to 7: adds the favourite templates.
create table favorite_template (
    _id integer primary key autoincrement,
    template_id integer,
    synced integer not null default 0,
    deleted integer not null default 0,
    create_date integer
);
