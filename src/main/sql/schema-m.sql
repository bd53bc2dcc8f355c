-- The licence/management database (PrmWorksM…): only what the app reads and writes there. It holds
-- no licence, and nothing adds one.

create table mobilelicences (
    ml_serial nvarchar(50) not null,
    ml_accesslevel int not null default 1,
    ml_devices int not null default 0
);

create table primemobile_tickets (
    pt_id int identity(1,1) primary key,
    pt_json nvarchar(max),
    pt_date datetime not null default getdate()
);
