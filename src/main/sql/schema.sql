-- The company database (A, and B the test company) as the app reads and writes it: plain T-SQL,
-- only the tables and columns the app's code uses. Types follow how the code reads each column
-- (getBigDecimal / BigDecimal casts: decimal; getInt: int; getBoolean: bit; dates: datetime).
-- One CREATE TABLE per table; column names in lower case (the code keys maps by column name).

create table users (
    username nvarchar(50) not null primary key,
    password nvarchar(50),
    [group] int not null default 1,
    xoros int not null default 0,
    seira nvarchar(10),
    allowpdalocal bit not null default 0
);

create table epolites (
    polcode int not null primary key,
    polusername nvarchar(50),
    polonoma nvarchar(100),
    poleponimo nvarchar(100)
);

create table options (
    allowpda bit not null default 0,
    bok bit not null default 0,
    blink nvarchar(50),
    customer nvarchar(50),
    afm nvarchar(20),
    version nvarchar(20),
    etairia nvarchar(200),
    epagelma nvarchar(200),
    address nvarchar(200),
    doi nvarchar(50),
    phone nvarchar(50),
    tameiocode nvarchar(20)
);

create table eshopeventhistory (
    eeh_id int identity(1,1) primary key,
    eeh_entity nvarchar(50),
    eeh_action nvarchar(50),
    eeh_entitykey nvarchar(50),
    eeh_comments nvarchar(max),
    eeh_date datetime not null default getdate()
);

create table androidlicenses (
    al_deviceid nvarchar(100) not null primary key,
    al_lastuser nvarchar(50)
);

create table printjobs (
    pj_id int identity(1,1) primary key,
    pj_json nvarchar(max),
    pj_qty int not null default 1,
    pj_type nvarchar(20),
    pj_status int not null default 2,
    pj_user nvarchar(50),
    pj_printer nvarchar(100),
    pj_pcip nvarchar(50),
    pj_device nvarchar(100)
);

create table efpa (
    aa int not null primary key,
    omada1 decimal(18,2) not null default 0,
    omada2 decimal(18,2) not null default 0
);

create table monmetrisis (
    aa int not null primary key,
    monada nvarchar(20)
);

create table apoeidh (
    apid int identity(1,1) primary key,
    apkodikos nvarchar(30) not null unique,
    apperigrafi nvarchar(200),
    apbarcd nvarchar(50),
    appartnumber nvarchar(50),
    apthesi nvarchar(50),
    apsxolia nvarchar(500),
    apmanufacturer nvarchar(100),
    apfpa int not null default 1,
    apmonada int not null default 1,
    apomada int not null default 0,
    appromhth int not null default 0,
    apenergo bit not null default 1,
    apsnorlot int not null default 0,
    apekptosieidous decimal(18,4) not null default 0,
    apapothema decimal(18,4) not null default 0,
    apdesm decimal(18,4) not null default 0,
    apanamenomena decimal(18,4) not null default 0,
    appolithenta decimal(18,4) not null default 0,
    appagora decimal(18,4) not null default 0,
    aptagora decimal(18,4) not null default 0,
    apmagora decimal(18,4) not null default 0,
    aplianiki decimal(18,4) not null default 0,
    apxondriki decimal(18,4) not null default 0,
    apxondriki1 decimal(18,4) not null default 0,
    apxondriki2 decimal(18,4) not null default 0,
    apxondriki3 decimal(18,4) not null default 0,
    apxondriki4 decimal(18,4) not null default 0,
    apminpos decimal(18,4) not null default 0,
    apminkerdos decimal(18,4) not null default 0,
    apweight decimal(18,4) not null default 0,
    aplength decimal(18,4) not null default 0,
    apwidth decimal(18,4) not null default 0,
    apheight decimal(18,4) not null default 0,
    ap_sales_min_qty decimal(18,4) not null default 0,
    ap_sales_incr_qty decimal(18,4) not null default 0,
    aporio decimal(18,4) not null default 0,
    aptparal datetime not null default getdate(),
    apcreator nvarchar(50),
    apcreatedate datetime default getdate()
);

create table aposhop (
    askodikos nvarchar(30) not null primary key,
    asemfanisimo bit not null default 0,
    asprosfora bit not null default 0,
    aseukeria bit not null default 0,
    asfresko bit not null default 0,
    asskroutzvisible bit not null default 0,
    asgsxolia ntext,
    askeywords nvarchar(500)
);

create table apkathg (
    id int not null primary key,
    perigrafi nvarchar(100),
    sigenis int not null default 0,
    sira int not null default 0,
    epipedo int not null default 1
);

create table apomades (
    aoid int not null primary key,
    aoperigrafi nvarchar(100),
    aosigenis int not null default 0,
    aosira int not null default 0,
    aoepipedo int not null default 1
);

create table omadesjoin (
    ajeidosid int not null,
    ajomadaid int not null
);

create table xoroi (
    xorosid int not null primary key,
    xorosperigrafi nvarchar(100)
);

create table apothikes (
    apoid int not null primary key,
    apocode int not null,
    apoperifrafi nvarchar(100),
    apodief nvarchar(200),
    apoperioxi nvarchar(100),
    apoxoros int not null default 1,
    apodiauesima decimal(18,4) not null default 1,
    apodikiamas decimal(18,4) not null default 0
);

create table apostock (
    apsapoid int not null,
    apseidos int not null,
    apsapouema decimal(18,4) not null default 0
);

create table protasiseshop (
    pr_kodikoseidous nvarchar(30) not null
);

create table katametrisi (
    katid int identity(1,1) primary key,
    kateidosid int,
    kateidoskodikos nvarchar(30),
    katperigrafi nvarchar(200),
    katmetrisi decimal(18,4) not null default 0,
    katmagora decimal(18,4) not null default 0,
    katlianiki decimal(18,4) not null default 0,
    katdatetime datetime default getdate(),
    katuser nvarchar(50),
    katxoros int,
    katapothiki int
);

create table ad_pi_list (
    adl_id int identity(1,1) primary key,
    adl_sku nvarchar(30),
    adl_qty int not null default 1,
    adl_listid nvarchar(50),
    adl_customercode int not null default 0,
    adl_createdbyuser nvarchar(50),
    adl_datecreated datetime not null default cast(getdate() as date)
);

create table ad_pi_sn_list (
    adsl_sku nvarchar(30),
    adsl_serial nvarchar(50),
    adsl_listid nvarchar(50)
);

create table epafes (
    eeaa int identity(1,1) primary key,
    ekwdikos int not null,
    etypos int not null default 1,
    eepwnymia nvarchar(200),
    eepwnymo nvarchar(100),
    eonoma nvarchar(100),
    eafm nvarchar(20),
    edoystr nvarchar(50),
    eepagelma nvarchar(100),
    edieyuynsh nvarchar(200),
    eperioxi nvarchar(100),
    ett nvarchar(10),
    epolh nvarchar(100),
    ethl1 nvarchar(30),
    ethl2 nvarchar(30),
    ekinhto nvarchar(30),
    eemail nvarchar(100),
    eweb nvarchar(100),
    esystash nvarchar(100),
    esxolia nvarchar(500),
    ememo ntext,
    epwlhths int not null default 0,
    ekathgoria int not null default 0,
    efpa int not null default 1,
    eomada int not null default 0,
    eetrpliromis int not null default 1,
    eekptosi decimal(18,4) not null default 0,
    estziros decimal(18,2) not null default 0,
    eypoloipo decimal(18,2) not null default 0,
    eplafon decimal(18,2) not null default 0,
    eaxiografa decimal(18,2) not null default 0,
    etelkinisi datetime,
    eenergos bit not null default 1,
    eallos int not null default 0
);

create table trpliromis (
    id int not null primary key,
    perigrafi nvarchar(50),
    typos nchar(1)
);

create table trapezes (
    id int not null primary key,
    perigrafi nvarchar(100)
);

create table ypokatastimata (
    ypid int identity(1,1) primary key,
    ypeeaa int not null,
    ypno int not null default 0,
    ypaadecode int not null default 0,
    ypkatfpa int not null default 0,
    ypmetafid int not null default 0,
    ypdief nvarchar(200),
    ypperioxi nvarchar(100),
    yppoli nvarchar(100),
    yptil nvarchar(50),
    ypsxolia nvarchar(500),
    yptt nvarchar(10),
    ypemail nvarchar(100)
);

create table ekptoseispelatwn (
    ep_eeaa int not null,
    ep_kodikos nvarchar(30) not null,
    ep_ekptosi1 decimal(18,4) not null default 0,
    ep_ekptosi2 decimal(18,4) not null default 0
);

create table kinhseis (
    kodikos int not null primary key,
    syntoma nvarchar(20),
    perigrafi nvarchar(100),
    athristis int not null default 0,
    ektperigrafi nvarchar(100)
);

create table athristes (
    athid int not null,
    athseira nvarchar(10) not null,
    athaa int not null default 0,
    athlock int not null default 0,
    athusername nvarchar(50)
);

create table kinmast (
    kmid int identity(1,1) primary key,
    kmimerominia datetime not null default getdate(),
    kmno int not null default 0,
    kmlog nvarchar(10),
    kmlog1 nvarchar(10),
    kmkinisi int not null default 0,
    kmtipos int not null default 1,
    kmpelatis int not null default 0,
    kmpelid int not null default 0,
    kmpliromi nvarchar(50),
    kmplsxolia nvarchar(500),
    kmsxolia1 nvarchar(500),
    kmtodelete int not null default 0,
    kmpolitou int not null default 0,
    kmposo decimal(18,4) not null default 0,
    kmpliroteo decimal(18,4) not null default 0,
    kmekptosi decimal(18,4) not null default 0,
    kmekptosi2 decimal(18,4) not null default 0,
    kmxreosi decimal(18,4) not null default 0,
    kmpistosi decimal(18,4) not null default 0,
    kmapotikiout int,
    kmapotikiin int,
    kmshipto nvarchar(200),
    kmtrpliromis int not null default 1,
    kmxorosid int not null default 1,
    kmuser nvarchar(50),
    kmidb int not null default 0,
    kmektipomeno int not null default 0,
    kmsxolia2 nvarchar(500),
    kmfortosis nvarchar(100),
    kmproorismos nvarchar(300),
    kmskopos nvarchar(50),
    kmmeso nvarchar(50),
    kmshiptoname nvarchar(200),
    kmshiptocity nvarchar(100),
    kmshiptoarea nvarchar(100),
    kmshipzipcode nvarchar(20),
    kmshiptophone nvarchar(50),
    kmlogariasmos int not null default 0,
    kmipokatastima int not null default 0
);

create table kintrans (
    ktid int identity(1,1) primary key,
    idmast int not null,
    ktkinisi int not null default 0,
    kthmeromhnia datetime not null default getdate(),
    ktno int not null default 0,
    ktlog nvarchar(10),
    ktlog1 nvarchar(10),
    kttipos int not null default 1,
    ktpelaths int not null default 0,
    kteidos nvarchar(30),
    kteidosperig nvarchar(200),
    ktposotht decimal(18,4) not null default 0,
    kttmonad decimal(18,4) not null default 0,
    ktkmonad decimal(18,4) not null default 0,
    ktffpa decimal(18,4) not null default 0,
    ktposo decimal(18,4) not null default 0,
    ktekptwsh decimal(18,4) not null default 0,
    ktekptwsh2 decimal(18,4) not null default 0,
    ktplsxolia nvarchar(500),
    ktxil int not null default 0,
    ktposotht2 decimal(18,4) not null default 0,
    ktplhrwteo decimal(18,4) not null default 0
);

create table kinparmast (
    kinid int identity(1,1) primary key,
    kinno int not null default 0,
    kinlog nvarchar(10),
    kinkinisi int not null default 45,
    kintipos int not null default 1,
    kinstatus int not null default 2,
    kinparstatusid int not null default 0,
    kinimerominia datetime not null default getdate(),
    kinparadosi datetime,
    kinimerapr datetime,
    kinediteddate datetime not null default getdate(),
    kineditedbyuser nvarchar(50),
    kincreatedbyuser nvarchar(50),
    kinpelatis int not null default 0,
    kinpelid int not null default 0,
    kinpolid int not null default 0,
    kintrpliromis int not null default 1,
    kinpliroteo decimal(18,4) not null default 0,
    kinposo decimal(18,4) not null default 0,
    kinkmonad decimal(18,4) not null default 0,
    kinekptosi2 decimal(18,4) not null default 0,
    kinsinposot decimal(18,4) not null default 0,
    kinsinparag decimal(18,4) not null default 0,
    kinsinlekkas decimal(18,4) not null default 0,
    kinsinektel decimal(18,4) not null default 0,
    kinsxolia1 ntext,
    kinsxolia2 nvarchar(500),
    kinskopos nvarchar(50),
    kinnopr int not null default 0,
    kinnoabasis int not null default 0,
    kinnoprosf int not null default 0,
    kinshipto nvarchar(200),
    kinshiptoname nvarchar(200),
    kinshiptocity nvarchar(100),
    kinshiptoarea nvarchar(100),
    kinshipzipcode nvarchar(20),
    kinshiptophone nvarchar(50),
    kinproorismos nvarchar(300),
    kintfortosis nvarchar(100),
    kintparadosi int not null default 0,
    kintimol int not null default 0,
    kinlian int not null default 0,
    kinlogariasmos int not null default 0,
    kinipokatastima int not null default 0,
    kinxorosid int not null default 1
);

create table kinpar (
    kinid int identity(1,1) primary key,
    kinidmaster int not null,
    kintipos int not null default 1,
    kinno int not null default 0,
    kinlog nvarchar(10),
    kinpelatis int not null default 0,
    kinpelid int not null default 0,
    kinpolid int not null default 0,
    kineidos nvarchar(30),
    kineidid int not null default 0,
    kinonomasia nvarchar(200),
    kinstatus int not null default 2,
    kinimerominia datetime,
    kinparadosi datetime,
    kintmonad decimal(18,4) not null default 0,
    kinkmonad decimal(18,4) not null default 0,
    kinposot decimal(18,4) not null default 0,
    kinposo decimal(18,4) not null default 0,
    kinffpa decimal(18,4) not null default 0,
    kinekptosi decimal(18,4) not null default 0,
    kinekptosi2 decimal(18,4) not null default 0,
    kinparagel decimal(18,4) not null default 0,
    kinektel decimal(18,4) not null default 0,
    kinlekkas decimal(18,4) not null default 0,
    kinakir decimal(18,4) not null default 0,
    kinpick decimal(18,4) not null default 0
);

create table mesadiakinisis (
    mdid int not null primary key,
    mdperigrafi nvarchar(50)
);

create table kathgtameiou (
    id int not null primary key,
    perigrafi nvarchar(100),
    sigenis int not null default 0,
    sira int not null default 0,
    epipedo int not null default 1,
    klidi int not null default 0,
    teleuteo bit not null default 0,
    kintamomada int not null default 0
);

create table tameio (
    tmid int identity(1,1) primary key,
    tmomada int not null default 0,
    tmxorosid int not null default 1,
    tmidmaster int not null default 0,
    tmimerominia datetime not null default getdate(),
    tmaitiologia nvarchar(200),
    tmuser nvarchar(50),
    tmeeaa int not null default 0,
    tmxreosi decimal(18,4) not null default 0,
    tmpistosi decimal(18,4) not null default 0
);

create table dromologia (
    dr_kmid int not null primary key,
    dr_user nvarchar(50),
    dr_meso nvarchar(50),
    dr_delivered bit not null default 0,
    dr_sxolia nvarchar(500),
    dr_deliveredat datetime,
    dr_retryat datetime,
    dr_timetobedelivered datetime
);

create table couriertracking (
    ct_id int identity(1,1) primary key,
    ct_invoiceid int not null default 0,
    ct_eeaa int not null default 0,
    ct_pieces int not null default 1,
    ct_cc_courieruniqureid nvarchar(30),
    ct_orderid nvarchar(50),
    ct_voucherno nvarchar(50),
    ct_fullname nvarchar(200),
    ct_address nvarchar(200),
    ct_areatown nvarchar(100),
    ct_zipcode nvarchar(20),
    ct_phone nvarchar(50),
    ct_cellphone nvarchar(50),
    ct_primestatus nvarchar(50),
    ct_weight decimal(18,4) not null default 0,
    ct_antikatavoli decimal(18,2) not null default 0,
    ct_creationdate datetime not null default getdate(),
    ct_waitingfordeposit bit not null default 0,
    ct_comments nvarchar(500),
    ct_courierstatus nvarchar(100)
);
