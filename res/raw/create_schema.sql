-- Schema of main.db at version 10. Booleans are stored as 1/0, dates as epoch milliseconds.
create table account (
    _id integer primary key autoincrement,
    device_id text,
    session_id text,
    logged_in integer not null default 0,
    login_id text,
    password text
);

create table document (
    _id integer primary key autoincrement,
    api_design_id integer,
    orientation integer,
    paper_type integer,
    thumbnail_url text,
    order_flag integer not null default 0,
    display_flag integer not null default 0,
    deleted integer not null default 0,
    create_date integer,
    update_date integer
);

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
    message_volume integer not null default 0,
    recommend_order integer not null default 0
);

create table template_category (
    _id integer primary key autoincrement,
    api_category_id integer,
    category_name text,
    sort_order integer
);

create table template_subcategory (
    _id integer primary key autoincrement,
    api_category_id integer,
    api_subcategory_id integer,
    subcategory_name text,
    sort_order integer
);

create table subcategory_template (
    _id integer primary key autoincrement,
    api_subcategory_id integer,
    template_id integer,
    sort_order integer
);

create table template_taste (
    id integer primary key,
    taste_name text
);

create table taste_template (
    _id integer primary key autoincrement,
    taste_id integer,
    template_id integer
);

create table template_paper_type (
    template_id integer not null,
    paper_type integer not null,
    price integer,
    primary key (template_id, paper_type)
);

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

create table image_placeholder (
    _id integer primary key autoincrement,
    template_detail_id integer,
    api_id integer,
    position_left integer,
    position_top integer,
    width integer,
    height integer
);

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

create table stamp_category (
    id integer primary key,
    category_name text,
    sort_order integer
);

create table stamp (
    id integer primary key,
    stamp_category_id integer,
    stamp_name text,
    thumbnail_url text,
    stamp_url text,
    width integer,
    height integer,
    sort_order integer,
    display_flag integer not null default 1
);

create table stamp_history (
    _id integer primary key autoincrement,
    stamp_id integer,
    last_used integer
);

create table text_history (
    _id integer primary key autoincrement,
    message text,
    last_used integer
);

create table news (
    id integer primary key,
    image_url text,
    subject text,
    publish_date integer,
    important_flag integer not null default 0,
    fix_flag integer not null default 0,
    confirmed integer not null default 0
);

create table favorite_template (
    _id integer primary key autoincrement,
    template_id integer,
    synced integer not null default 0,
    deleted integer not null default 0,
    create_date integer
);

create table handprint (
    id integer primary key,
    thumbnail_url text,
    handprint_url text,
    width integer,
    height integer,
    deletable integer not null default 1,
    deleted integer not null default 0
);
