-- Version 3 to 4: the taste tables are made anew in the shared form. The tastes are
-- downloaded again, because the caller clears the template update time first.

drop table if exists template_taste;

create table template_taste (
    id integer primary key,
    taste_name text
);

drop table if exists taste_template;

create table taste_template (
    _id integer primary key autoincrement,
    taste_id integer,
    template_id integer
);
