CREATE TABLE user_info (id INT PRIMARY KEY, name VARCHAR(64), birthday DATE);
CREATE TABLE orders (order_id BIGINT PRIMARY KEY, user_id INT, amount DECIMAL(10, 2));
