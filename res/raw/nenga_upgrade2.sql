-- Version 2 to 3: the category tables are made anew in the shared form. The categories are
-- downloaded again, because the caller clears the template update time first.

drop table if exists template_category;

create table template_category (
    _id integer primary key autoincrement,
    api_category_id integer,
    category_name text,
    sort_order integer
);

drop table if exists template_subcategory;

create table template_subcategory (
    _id integer primary key autoincrement,
    api_category_id integer,
    api_subcategory_id integer,
    subcategory_name text,
    sort_order integer
);

drop table if exists subcategory_template;

create table subcategory_template (
    _id integer primary key autoincrement,
    api_subcategory_id integer,
    template_id integer,
    sort_order integer
);
