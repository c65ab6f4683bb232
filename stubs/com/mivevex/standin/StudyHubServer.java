/*
 * An HTTP server on port 80 that sorts requests by their Host header. Requests for STUDY_HOST are
 * parsed into a query map and answered by answer(), which switches on the path to handle
 * registration, logins, email binding, remaining-time checks, orders and mail, all held in memory
 * under the server's lock. Requests for any other host are served as files from mFilesDir. Each
 * login takes a new number from a shared counter, and BindEmail and Purchase reject a request
 * whose loginnum no longer matches. Dealing a built order credits its days through addUsageTime,
 * once per order.
 */
package com.mivevex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's servers, which can't be reached here: www.studyhub.example (accounts,
 * sessions, usage time, orders, feedback), media.example (word sounds) and www.wordpack.example
 * (sound packs). It listens on 127.0.0.1:80; the hosts file in stubs/ points the three names at it
 * and the Host header tells them apart. Everything is kept in memory; the two file hosts serve
 * files from one folder (the URL path below it).
 *
 * Run on its own: java -Djdk.net.hosts.file=stubs/hosts -cp target/classes
 *   com.mivevex.standin.StudyHubServer [files folder]
 */
public class StudyHubServer
{
	public static final String STUDY_HOST = "www.studyhub.example";
	public static final int DAY_SECONDS = 24 * 3600;

	/** Purchase.php's answers that are not seconds left. */
	public static final int ANSWER_UNKNOWN_USER = -1;
	public static final int ANSWER_STALE_SESSION = -2;
	public static final int ANSWER_NO_TIME = -3;

	public static class User
	{
		public int id;
		public String name;
		public String password;
		public String thirdId;
		public String email = "";
		public int loginNum;
		public long paidUntilMillis;
	}

	private static class Order
	{
		int userId;
		int days;
		boolean dealt;
	}

	private final HttpServer mServer;
	private final File mFilesDir;
	private final List<User> mUsers = new ArrayList<User>();
	private final Map<String, Order> mOrders = new HashMap<String, Order>();
	private final List<String> mMails = new ArrayList<String>();
	private int mNextLoginNum = 1;

	public StudyHubServer(File filesDir) throws IOException
	{
		mFilesDir = filesDir;
		mServer = HttpServer.create(new InetSocketAddress(bindAddress(), 80), 0);
		mServer.createContext("/", exchange -> {
			try
			{
				handle(exchange);
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
				send(exchange, 500, "error");
			}
		});
	}

	/** The address that the hosts file gives the app's server: 127.0.0.1 in stubs/hosts. */
	private static InetAddress bindAddress()
	{
		try
		{
			return InetAddress.getByName(STUDY_HOST);
		}
		catch (UnknownHostException e)
		{
			return InetAddress.getLoopbackAddress();
		}
	}

	public StudyHubServer start()
	{
		mServer.start();
		return this;
	}

	public void stop()
	{
		mServer.stop(0);
	}

	public File getFilesDir()
	{
		return mFilesDir;
	}

	public synchronized User findUser(String name)
	{
		for (User user : mUsers)
		{
			if (name.equals(user.name))
			{
				return user;
			}
		}
		return null;
	}

	/** Makes an account, as the register page does; null when the name is taken. */
	public synchronized User register(String name, String password)
	{
		if (findUser(name) != null)
		{
			return null;
		}
		User user = newUser();
		user.name = name;
		user.password = password;
		return user;
	}

	/** Gives a user usage time, as the server's staff could. */
	public synchronized void addUsageTime(int userId, long seconds)
	{
		User user = userById(userId);
		user.paidUntilMillis = Math.max(user.paidUntilMillis, System.currentTimeMillis()) + seconds * 1000;
	}

	public synchronized List<String> getMails()
	{
		return new ArrayList<String>(mMails);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceAll(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		if (!STUDY_HOST.equals(host))
		{
			sendFile(exchange, path);
			return;
		}
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String answer;
		synchronized (this)
		{
			answer = answer(path, q);
		}
		if (answer == null)
		{
			send(exchange, 404, "not found");
		}
		else
		{
			send(exchange, 200, answer);
		}
	}

	private String answer(String path, Map<String, String> q)
	{
		switch (path)
		{
		case "/ios/Register.php":
		{
			String name = q.getOrDefault("username", "");
			User user = name.isEmpty() ? null : register(name, q.getOrDefault("password", ""));
			return user == null ? fail("该用户名已被注册") : login(user);
		}
		case "/ios/Login.php":
		{
			User user = findUser(q.getOrDefault("username", ""));
			if (user == null || !user.password.equals(q.get("password")))
			{
				return fail("用户名或密码错误");
			}
			return login(user);
		}
		case "/ios/LoginByID.php":
		{
			User user = userById(parseInt(q.get("userid")));
			return user == null ? fail("用户不存在") : login(user);
		}
		case "/ios/ThirdLogin.php":
		{
			String code = q.getOrDefault("code", "");
			if (code.isEmpty())
			{
				return fail("授权失败");
			}
			String thirdId = q.getOrDefault("type", "") + ":" + code;
			User user = null;
			for (User u : mUsers)
			{
				if (thirdId.equals(u.thirdId))
				{
					user = u;
				}
			}
			if (user == null)
			{
				user = newUser();
				user.thirdId = thirdId;
				user.name = thirdId;
			}
			return login(user);
		}
		case "/ios/BindEmail.php":
		{
			User user = userById(parseInt(q.get("userid")));
			String email = q.getOrDefault("email", "");
			if (user == null || user.loginNum != parseInt(q.get("loginnum")))
			{
				return fail("会话已失效");
			}
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			{
				return fail("邮箱格式不正确");
			}
			user.email = email;
			return "{\"result\":1}";
		}
		case "/ios/Purchase.php":
		{
			User user = userById(parseInt(q.get("userid")));
			if (user == null)
			{
				return Integer.toString(ANSWER_UNKNOWN_USER);
			}
			if (user.loginNum != parseInt(q.get("loginnum")))
			{
				return Integer.toString(ANSWER_STALE_SESSION);
			}
			long left = (user.paidUntilMillis - System.currentTimeMillis()) / 1000;
			return Long.toString(left > 0 ? left : ANSWER_NO_TIME);
		}
		case "/app/pay/user_order/build_order.php":
		{
			User user = userById(parseInt(q.get("UserID")));
			int productNum = parseInt(q.get("ProductNum"));
			int days = productNum == 4 ? 3 : productNum == 3 ? 30 : 0;
			if (user == null || days == 0)
			{
				return "{\"result\":0}";
			}
			Order order = new Order();
			order.userId = user.id;
			order.days = days;
			String orderNum = "MV" + System.currentTimeMillis() + "_" + (mOrders.size() + 1);
			mOrders.put(orderNum, order);
			return "{\"result\":1,\"OrderNum\":\"" + orderNum + "\"}";
		}
		case "/app/pay/user_order/deal_order.php":
		{
			Order order = mOrders.get(q.getOrDefault("OrderNum", ""));
			if (order == null || order.dealt)
			{
				return "{\"result\":0}";
			}
			order.dealt = true;
			addUsageTime(order.userId, (long) order.days * DAY_SECONDS);
			return "{\"result\":1}";
		}
		case "/ios/sendmail.php":
		{
			String mail = q.getOrDefault("title", "") + ": " + q.getOrDefault("body", "");
			mMails.add(mail);
			System.out.println("StudyHubServer mail " + mail);
			return "{\"result\":1}";
		}
		default:
			return null;
		}
	}

	private User newUser()
	{
		User user = new User();
		user.id = 1000 + mUsers.size() + 1;
		mUsers.add(user);
		return user;
	}

	/** A new session: the user's older session number goes stale. */
	private String login(User user)
	{
		user.loginNum = mNextLoginNum++;
		return "{\"result\":1,\"userid\":" + user.id + ",\"loginnum\":" + user.loginNum
				+ ",\"nickname\":\"" + user.name + "\",\"email\":\"" + user.email + "\"}";
	}

	private static String fail(String info)
	{
		return "{\"result\":0,\"info\":\"" + info + "\"}";
	}

	private User userById(int id)
	{
		for (User user : mUsers)
		{
			if (user.id == id)
			{
				return user;
			}
		}
		return null;
	}

	private void sendFile(HttpExchange exchange, String path) throws IOException
	{
		File file = new File(mFilesDir, path);
		if (path.contains("..") || !file.isFile())
		{
			send(exchange, 404, "not found");
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody())
		{
			Files.copy(file.toPath(), out);
		}
	}

	private static void send(HttpExchange exchange, int code, String text) throws IOException
	{
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw)
	{
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null)
		{
			return map;
		}
		for (String pair : raw.split("&"))
		{
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static int parseInt(String text)
	{
		try
		{
			return Integer.parseInt(text);
		}
		catch (NumberFormatException e)
		{
			return Integer.MIN_VALUE;
		}
	}

	public static void main(String[] args) throws IOException
	{
		File dir = new File(args.length > 0 ? args[0] : "target/standin-files");
		dir.mkdirs();
		new StudyHubServer(dir).start();
		System.out.println("StudyHubServer on 127.0.0.1:80, files from " + dir.getAbsolutePath());
	}
}
