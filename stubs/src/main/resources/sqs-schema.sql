-- Stand-in for the outside database that SqsDataServiceImpl writes to (not served by any
-- registry): the tables and columns as its SQL binds them. No keys: info cards and inspect
-- rows are inserted again on every run.
create table if not exists inspect_project (
    proId varchar(64),
    gdxh int,
    regionCode varchar(32),
    proName varchar(512),
    unit varchar(255),
    location varchar(512),
    zdpwh varchar(255),
    pzwh varchar(255),
    htwh varchar(255),
    tdyt varchar(255),
    ydjdsj date,
    yddgsj date,
    ydjgsj date,
    sjjdsj date,
    sjdgsj date,
    sjjgsj date,
    jszt varchar(64),
    zdmj double,
    yjjz int,
    gsxkz int,
    shape clob,
    isAdd int
);

create table if not exists actual_inspect (
    inspectId varchar(64),
    operator varchar(64),
    proId varchar(64),
    createAt date,
    lxr varchar(255),
    lxdh varchar(64),
    sjgsmj double,
    yswfsm varchar(2000)
);

create table if not exists inspect_files (
    inspectId varchar(64),
    lsh int,
    fileType varchar(16),
    fileData blob
);
