# Create script of the local DB "tee" (db/tee_db.xml, version 1), run by BaseDBHelper.onCreate.
# Format: a line starting with '#' is a comment; lines are joined without a separator, so every
# continuation line starts with a space; a statement ends at a line ending with ';'. No ';' and no
# '#' inside a statement.
# Times written by the SQL itself are local time 'yyyy-MM-dd HH:mm:ss'.

# Answers of the server, keyed by url + optcode + request body (addCache).
CREATE TABLE IF NOT EXISTS network_cache (
 params TEXT PRIMARY KEY,
 response TEXT,
 cacheTime TEXT
);

# The login (LoginInfo). logout empties the table.
CREATE TABLE IF NOT EXISTS login_info (
 userEmail TEXT PRIMARY KEY,
 userId INTEGER NOT NULL DEFAULT 0,
 userToken TEXT,
 tokenExpiry TEXT,
 loginTime TEXT
);

# Users (UserInfo), also filled from the login answer (LoginResp).
CREATE TABLE IF NOT EXISTS user_info (
 userId INTEGER PRIMARY KEY,
 userName TEXT,
 userEmail TEXT,
 userPic TEXT,
 userScore INTEGER NOT NULL DEFAULT 0,
 followCount INTEGER NOT NULL DEFAULT 0,
 fansCount INTEGER NOT NULL DEFAULT 0,
 userAccumulation REAL NOT NULL DEFAULT 0,
 accHistory REAL NOT NULL DEFAULT 0,
 userGender INTEGER NOT NULL DEFAULT 0,
 userTel TEXT,
 userBirthday TEXT
);

# fromId follows toId (RelationInfo with type null).
CREATE TABLE IF NOT EXISTS user_relation (
 fromId INTEGER NOT NULL,
 toId INTEGER NOT NULL,
 time TEXT,
 PRIMARY KEY (fromId, toId)
);

# Works (WorkInfo).
CREATE TABLE IF NOT EXISTS work_info (
 workId INTEGER PRIMARY KEY,
 userId INTEGER NOT NULL DEFAULT 0,
 userName TEXT,
 userPic TEXT,
 workName TEXT,
 workTags TEXT,
 workPic TEXT,
 teeIdentity TEXT,
 likeCount INTEGER NOT NULL DEFAULT 0,
 buyCount INTEGER NOT NULL DEFAULT 0,
 publicSign INTEGER NOT NULL DEFAULT 0
);

# User to work (RelationInfo fromId = userId, toId = workId): type 'own', 'like', or 'popular'
# with userId 0. Lists read in insertion order (rowid).
CREATE TABLE IF NOT EXISTS work_relation (
 userId INTEGER NOT NULL,
 workId INTEGER NOT NULL,
 type TEXT NOT NULL,
 time TEXT,
 PRIMARY KEY (userId, workId, type)
);

# Pay accounts of a user (PayAccountBean: the accounts as JSON).
CREATE TABLE IF NOT EXISTS pay_account (
 userId INTEGER PRIMARY KEY,
 json TEXT,
 modifyTime TEXT
);

# Versions seen (VersionInfoResp); guestType 1 = skipped.
CREATE TABLE IF NOT EXISTS version_info (
 versionCode INTEGER PRIMARY KEY,
 versionName TEXT,
 updateDesc TEXT,
 minVersionCode INTEGER NOT NULL DEFAULT 0,
 packageUrl TEXT,
 guestType INTEGER NOT NULL DEFAULT 0
);

# Bills (BillInfo without its list).
CREATE TABLE IF NOT EXISTS bill_info (
 billId INTEGER PRIMARY KEY,
 userId INTEGER NOT NULL DEFAULT 0,
 billNo TEXT,
 billTime TEXT,
 billTotal REAL NOT NULL DEFAULT 0,
 expressCost REAL NOT NULL DEFAULT 0,
 payTime TEXT,
 payType TEXT,
 paySign INTEGER NOT NULL DEFAULT 0,
 transactionNo TEXT,
 addressId INTEGER NOT NULL DEFAULT 0,
 receiverName TEXT,
 receiverPhone TEXT,
 receiverAddr TEXT,
 receiverEmail TEXT,
 addrZip TEXT
);

# Lines of a bill (BillDetail).
CREATE TABLE IF NOT EXISTS bill_detail (
 infoId INTEGER NOT NULL DEFAULT 0,
 billId INTEGER NOT NULL DEFAULT 0,
 workId INTEGER NOT NULL DEFAULT 0,
 teeIdentity TEXT,
 teeType INTEGER NOT NULL DEFAULT 0,
 teeName TEXT,
 teeColor TEXT,
 teeSize TEXT,
 teeCount INTEGER NOT NULL DEFAULT 0,
 teePrice REAL NOT NULL DEFAULT 0,
 workPic TEXT
);
CREATE INDEX IF NOT EXISTS bill_detail_bill ON bill_detail (billId);

# Earnings records (AccRecord); createTime is 'yyyy-MM-dd HH:mm:ss'.
CREATE TABLE IF NOT EXISTS acc_record (
 accumulationId INTEGER PRIMARY KEY,
 userId INTEGER NOT NULL DEFAULT 0,
 createTime TEXT,
 accAmount REAL NOT NULL DEFAULT 0,
 accType TEXT,
 buyerId INTEGER NOT NULL DEFAULT 0,
 buyerName TEXT,
 billInfo INTEGER NOT NULL DEFAULT 0,
 teeCount INTEGER NOT NULL DEFAULT 0,
 teePrice REAL NOT NULL DEFAULT 0,
 teeIdentity TEXT,
 workPic TEXT,
 recordDesc TEXT
);

# Recent addresses of a user (AddressInfo).
CREATE TABLE IF NOT EXISTS address_info (
 addrId INTEGER NOT NULL DEFAULT 0,
 userId INTEGER NOT NULL DEFAULT 0,
 receiverName TEXT,
 receiverPhone TEXT,
 receiverAddr TEXT,
 receiverEmail TEXT,
 addrZip TEXT
);

# Tee templates (TeeInfo without items); attachTime is the time of the installed package.
CREATE TABLE IF NOT EXISTS tee_info (
 teeId INTEGER PRIMARY KEY,
 teeIdentity TEXT,
 teeName TEXT,
 teePrice REAL NOT NULL DEFAULT 0,
 publicSign INTEGER NOT NULL DEFAULT 0,
 propertyTime TEXT,
 attachUrl TEXT,
 attachTime TEXT
);

# Colour variants of a tee (TeeItem).
CREATE TABLE IF NOT EXISTS tee_item (
 teeId INTEGER NOT NULL DEFAULT 0,
 color TEXT,
 icon TEXT,
 colorValue INTEGER NOT NULL DEFAULT 0
);

# Filters (FilterInfo without items); attachTime is the time of the installed package.
CREATE TABLE IF NOT EXISTS filter_info (
 filterId INTEGER PRIMARY KEY,
 filterDesc TEXT,
 filterExpiry TEXT,
 propertyTime TEXT,
 filterUrl TEXT,
 attachTime TEXT
);

# Pictures of a filter (FilterItem).
CREATE TABLE IF NOT EXISTS filter_item (
 filterId INTEGER NOT NULL DEFAULT 0,
 effectPic TEXT,
 filterPic TEXT
);
