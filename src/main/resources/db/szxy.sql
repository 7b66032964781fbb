-- Schema of the local database "szxy" (version 11), run by DBHelper when the database is created.
-- Times are text written by the framework DateUtils, except the class-circle creation_time columns,
-- which hold epoch milliseconds; booleans are 1/0.

CREATE TABLE website_config (
    region_id TEXT,
    region_name TEXT,
    passport_url TEXT,
    verify_key TEXT,
    server_id INTEGER,
    etoh_url TEXT,
    office_url TEXT,
    weixin_server_url TEXT
);

CREATE TABLE msg_list (
    to_id TEXT,
    to_type INTEGER,
    account_id TEXT,
    modify_time TEXT,
    contact_modify_time TEXT
);

CREATE TABLE msg_detail (
    id TEXT,
    account_id TEXT,
    from_account_id TEXT,
    to_type INTEGER,
    to_id TEXT,
    is_out INTEGER,
    msg_type INTEGER,
    content TEXT,
    receive_time TEXT,
    is_readed INTEGER,
    is_sent INTEGER,
    file_name TEXT,
    is_sending INTEGER
);

CREATE TABLE msg_group (
    id TEXT,
    name TEXT,
    member_hash TEXT
);

CREATE TABLE msg_group_member (
    group_id TEXT,
    account_id TEXT
);

CREATE TABLE etoh_user (
    account_id TEXT,
    user_id TEXT,
    username TEXT,
    name TEXT,
    owner_type INTEGER,
    ext_info TEXT,
    is_friend INTEGER,
    update_time TEXT,
    head_icon_url TEXT
);

CREATE TABLE friend (
    account_id TEXT,
    friend_account_id TEXT,
    friend_hash TEXT
);

CREATE TABLE friend_request (
    id TEXT,
    account_id TEXT,
    from_account_id TEXT,
    state INTEGER,
    verify_message TEXT,
    creation_time TEXT,
    is_read INTEGER
);

CREATE TABLE mp_module_mining (
    id TEXT,
    module_id TEXT,
    user_id TEXT,
    username TEXT,
    school_id TEXT,
    phone TEXT,
    region_id TEXT,
    owner_type INTEGER,
    platform_type INTEGER,
    name TEXT,
    creation_time TEXT
);

CREATE TABLE mp_common_class_share (
    id TEXT,
    class_id TEXT,
    user_id TEXT,
    words TEXT,
    pics TEXT,
    sounds TEXT,
    time_length INTEGER,
    share_type INTEGER,
    top_id TEXT,
    reply_user_id TEXT,
    reply_name TEXT,
    creation_time INTEGER,
    logined_user_id TEXT,
    real_name TEXT,
    head_icon_url TEXT
);

CREATE TABLE mp_common_class_share_praise (
    class_id TEXT,
    top_id TEXT,
    user_id TEXT,
    top_user_id TEXT,
    is_new INTEGER,
    creation_time INTEGER,
    logined_user_id TEXT,
    real_name TEXT
);

CREATE TABLE mp_common_class_share_comment (
    id TEXT,
    top_id TEXT,
    user_id TEXT,
    words TEXT,
    reply_user_id TEXT,
    reply_name TEXT,
    creation_time INTEGER,
    logined_user_id TEXT,
    real_name TEXT
);

CREATE TABLE elec_grow (
    id TEXT,
    account_id TEXT,
    content TEXT,
    creation_time TEXT,
    elec_grow_type INTEGER,
    teacher_id TEXT,
    local_image_url TEXT
);

-- Accounts logged in on this device, read by LoginUserDaoAdapter.
CREATE TABLE login_user (
    account_id TEXT,
    username TEXT,
    password TEXT,
    name TEXT,
    head_icon TEXT,
    region_id TEXT
);
