-- Version 8 to 9: adds the news.
create table news (
    id integer primary key,
    image_url text,
    subject text,
    publish_date integer,
    important_flag integer not null default 0,
    fix_flag integer not null default 0,
    confirmed integer not null default 0
);
