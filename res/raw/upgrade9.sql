-- Version 9 to 10: adds the recommendation mark of a template.
alter table template add column recommend_order integer not null default 0;
