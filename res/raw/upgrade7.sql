-- Version 7 to 8: adds the hand prints.
create table handprint (
    id integer primary key,
    thumbnail_url text,
    handprint_url text,
    width integer,
    height integer,
    deletable integer not null default 1,
    deleted integer not null default 0
);
