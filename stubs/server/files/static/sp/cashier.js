document.title = "cashier";
