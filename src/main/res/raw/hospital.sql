CREATE TABLE unit (UNIT_ID INTEGER PRIMARY KEY, UNIT_STATE INTEGER, CITY_ID INTEGER, CFG_VALUE VARCHAR, UNIT_NAME VARCHAR, ADDRESS VARCHAR);
INSERT INTO unit VALUES (1, 1, 5, '', '市第一人民医院', '人民路1号');
INSERT INTO unit VALUES (2, 1, 5, '', '市妇幼保健院', '健康路18号');
INSERT INTO unit VALUES (3, 1, 5, '', '市儿童医院', '解放路66号');
INSERT INTO unit VALUES (4, 1, 5, '', '市中医院', '中山路120号');
INSERT INTO unit VALUES (5, 1, 6, '', '省人民医院', '文化路9号');
