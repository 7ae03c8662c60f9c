-- Version 1 to 2: the template tables are made anew in the shared form. The templates are
-- downloaded again, because the caller clears the template update time first.

drop table if exists template;

create table template (
    id integer primary key,
    api_category_id integer,
    orientation integer,
    photoframe integer not null default 0,
    remarks text,
    thumbnail_url text,
    thumbnail_bg_color integer,
    rank_order integer,
    display_flag integer not null default 1,
    quicksearch_flag integer not null default 0,
    photoframe_count integer not null default 0,
    template_group_id integer not null default -1,
    message_volume integer not null default 0
);

drop table if exists template_paper_type;

create table template_paper_type (
    template_id integer not null,
    paper_type integer not null,
    price integer,
    primary key (template_id, paper_type)
);

drop table if exists template_detail;

create table template_detail (
    _id integer primary key autoincrement,
    template_id integer,
    paper_type integer,
    default_font_face integer,
    default_text_color_id integer,
    default_text_size real,
    default_text_alignment integer,
    default_text_value text,
    text_color_ids text,
    text_direction integer,
    default_dialog_message text,
    image_url text
);

drop table if exists image_placeholder;

create table image_placeholder (
    _id integer primary key autoincrement,
    template_detail_id integer,
    api_id integer,
    position_left integer,
    position_top integer,
    width integer,
    height integer
);

drop table if exists text_placeholder;

create table text_placeholder (
    _id integer primary key autoincrement,
    template_detail_id integer,
    api_id integer,
    center_x integer,
    center_y integer,
    width integer,
    height integer,
    default_text_alignment integer,
    default_text_value text
);

drop table if exists default_stamp;

create table default_stamp (
    _id integer primary key autoincrement,
    template_detail_id integer,
    stamp_id integer,
    center_x integer,
    center_y integer,
    scale real,
    rotation real,
    stamp_url text,
    sort_order integer
);
